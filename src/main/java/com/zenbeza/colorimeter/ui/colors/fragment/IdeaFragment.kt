/*
 * Shows a swipeable banner of three bundled idea images, each drawn over a background filled with
 * the color of the color card passed in through `newInstance`. `onViewCreated` fills the page list
 * and hands it to `ConvenientBanner`. The banner then builds one `LocalImageHolderView` per page,
 * and each one receives the same "#"-prefixed hex string. `updateUI` paints that color behind the
 * page's image.
 */
package com.zenbeza.colorimeter.ui.colors.fragment

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.bigkoo.convenientbanner.ConvenientBanner
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator
import com.bigkoo.convenientbanner.holder.Holder
import com.zenbeza.colorimeter.R
import com.zenbeza.colorimeter.data.folder.model.ColorCardModel
import com.zenbeza.colorimeter.ui.base.BaseFragment

/**
 * A simple [Fragment] subclass.
 * Use the [IdeaFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
public class IdeaFragment : BaseFragment() {
    /**
     * Typed by `Int` because each page's data is a drawable resource id, not a URL or bitmap.
     */
    private lateinit var mBanner: ConvenientBanner<Int>

    /**
     * Page data handed to the banner; it is rebuilt from scratch each time the view is created.
     */
    public var localImages: MutableList<Int>? = ArrayList<Int>()

    /**
     * Read once, on first use, from the arguments under "colorCardModel", the key `newInstance`
     * writes; it stays null if the fragment was built without those arguments.
     */
    private val colorCardModel: ColorCardModel? by lazy {
        arguments?.getParcelable<ColorCardModel>("colorCardModel")
    }

    override fun onCreateFragmentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_idea, container, false)!!
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Clearing first keeps the banner at three pages when the view is recreated on the same
        // fragment instance, instead of growing to six.
        localImages?.clear()
        localImages?.add(R.mipmap.color_idea1)
        localImages?.add(R.mipmap.color_idea2)
        localImages?.add(R.mipmap.color_idea3)

        mBanner = view.findViewById(R.id.convenientBanner) as ConvenientBanner<Int>
        //本地图片例子
        mBanner.setPages(object : CBViewHolderCreator<LocalImageHolderView> {
            override fun createHolder(itemView: View): LocalImageHolderView {
                // If `colorHex` is "FF0000", the holder gets "#FF0000"; with no model the string
                // becomes "#null", which `updateUI` fails to parse.
                return LocalImageHolderView(itemView, "#" + colorCardModel?.colorHex)
            }

            // Each page inflates this layout, which must contain the `ivPost` view that `initView`
            // looks up.
            override fun getLayoutId(): Int {
                return R.layout.item_local_image
            }
        }, localImages)//设置两个点图片作为翻页指示器，不设置则没有指示器，可以根据自己需求自行配合自己的指示器,不需要圆点指示器可用不设
                .setPageIndicator(intArrayOf(R.drawable.banner_dot_normal, R.drawable.banner_dot_focus))//设置指示器的方向
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)
    }

    public class LocalImageHolderView : Holder<Int> {
        private lateinit var imageView: ImageView
        private var hexColorStr: String

        constructor(itemView: View?, hexColor: String) : super(itemView) {
            hexColorStr = hexColor
        }

        override fun initView(itemView: View) {
            imageView = itemView.findViewById(R.id.ivPost) as ImageView
        }

        /**
         * `Color.parseColor` throws for strings that are not a valid color, such as "#null". The
         * exception is only logged, so the page keeps its old background but still shows its
         * image.
         */
        override fun updateUI(data: Int) {
            try {
                imageView.background = ColorDrawable(Color.parseColor(hexColorStr))
            } catch (ex: Exception) {
                Log.d("IdeaFragment", ex.toString())
            }
            imageView.setImageResource(data)
        }
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @return A new instance of fragment IdeaFragment.
         */
        fun newInstance(model: ColorCardModel): IdeaFragment {
            // The model is stored as a Parcelable in the arguments so it survives fragment
            // recreation, and the lazy `colorCardModel` reads it back.
            val args = Bundle().apply {
                putParcelable("colorCardModel", model)
            }
            val fragment = IdeaFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
