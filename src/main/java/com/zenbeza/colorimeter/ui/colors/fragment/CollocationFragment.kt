/*
 * Shows color-harmony suggestions for one color card. Five icons each pick a harmony type, and
 * that type drives a computation of companion colors drawn in mCollocationView. The card comes
 * through the arguments set by newInstance and is read lazily. collocation() rebuilds a DataModel
 * from the card, derives three color values, asks JNIUtils.getCollocation for offset pairs,
 * converts each pair back to hex, and hands the list to the view. Tapping a circle in the view
 * shows that color's hex and repaints the layout background with it, while icon tints mark the
 * active type.
 */
package com.zenbeza.colorimeter.ui.colors.fragment

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.zenbeza.colorimeter.R
import com.zenbeza.colorimeter.data.folder.model.ColorCardModel
import com.zenbeza.colorimeter.entity.DataModel
import com.zenbeza.colorimeter.ui.base.BaseFragment
import com.zenbeza.colorimeter.ui.widgets.CollocationView
import com.zenbeza.colorimeter.utils.ByteUtils
import com.zenbeza.colorimeter.utils.JNIUtils
import com.zenbeza.colorimeter.utils.ShapeUtils
import com.zenbeza.colorimeter.utils.SystemData

import kotlinx.android.synthetic.main.fragment_collocation.*

class CollocationFragment : BaseFragment() {
    companion object {
        /**
         * Stores the card under the key "colorCardModel", which the lazy property reads back, so
         * both strings must stay identical.
         */
        fun newInstance(colorCardModel: ColorCardModel): CollocationFragment {
            val bundle = Bundle()
            bundle.putParcelable("colorCardModel", colorCardModel)
            val fragment = CollocationFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    // Resolved on first access, which happens in the initial collocation(3) call from
    // onViewCreated; a missing argument or a mismatched key makes !! throw there.
    private val colorCardModel by lazy {
        arguments?.getParcelable<ColorCardModel>("colorCardModel")!!
    }

    override fun onCreateFragmentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View =
        inflater.inflate(R.layout.fragment_collocation, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each icon first computes its harmony and then sets the caption, so the caption is
        // rewritten even when collocation returns early because that type is already shown.
        mIv1.setOnClickListener {
            collocation(1)
            mTvTrisection.text = getString(R.string.complementary_color)
        }
        mIv2.setOnClickListener {
            collocation(2)
            mTvTrisection.text = getString(R.string.split_complementary_color)
        }
        mIv3.setOnClickListener {
            collocation(3)
            mTvTrisection.text = getString(R.string.trisection)
        }
        mIv4.setOnClickListener {
            collocation(4)
            mTvTrisection.text = getString(R.string.similar_color)
        }
        mIv5.setOnClickListener {
            collocation(5)
            mTvTrisection.text = getString(R.string.rectangular_color)
        }
        // The view reports a tapped circle's color as hex without a leading '#', so it is prefixed
        // for both the label and the background, whose 15dp value is converted to pixels for the
        // current screen density.
        mCollocationView.setOnCircleClickListener(object : CollocationView.OnCircleClickListener {
            override fun OnCircleClickListener(s: String) {
                mTvColor.text = "#$s"
                mConstraintLayout.background = ShapeUtils.setShapeColor(
                    "#$s",
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15f, resources.displayMetrics)
                )
            }

        })

        // Harmony type 3 is the one shown when the view first appears.
        collocation(3)

    }

    private fun collocation(type: Int) {
        // Skips all work when the view's index already equals the requested type.
        if (type == mCollocationView.index) {
            return
        }
        // Resets every icon to gray before the selected one is tinted black below; a type outside
        // 1..5 leaves all five gray and the view's data unchanged.
        mIv1.setImageBitmap(
            makeTintBitmap(
                BitmapFactory.decodeResource(
                    resources,
                    R.mipmap.ic_collocation_1
                ), Color.GRAY
            )
        )
        mIv2.setImageBitmap(
            makeTintBitmap(
                BitmapFactory.decodeResource(
                    resources,
                    R.mipmap.ic_collocation_2
                ), Color.GRAY
            )
        )
        mIv3.setImageBitmap(
            makeTintBitmap(
                BitmapFactory.decodeResource(
                    resources,
                    R.mipmap.ic_collocation_3
                ), Color.GRAY
            )
        )
        mIv4.setImageBitmap(
            makeTintBitmap(
                BitmapFactory.decodeResource(
                    resources,
                    R.mipmap.ic_collocation_4
                ), Color.GRAY
            )
        )
        mIv5.setImageBitmap(
            makeTintBitmap(
                BitmapFactory.decodeResource(
                    resources,
                    R.mipmap.ic_collocation_5
                ), Color.GRAY
            )
        )
        // Rebuilds the measurement from the card's hex string and spectrum range on every call
        // rather than keeping it between calls.
        val model = DataModel(
            ByteUtils.hexStr2bytes(colorCardModel.data),
            colorCardModel.spectrumStep,
            colorCardModel.spectrumStart,
            colorCardModel.spectrumEnd
        )
        val lab =
            if (model.colorType == 0xf0) {
                val spectrumData = model.sciSpectrumData
                val dataList = spectrumData.dataList
                JNIUtils.getXxUseSpectrum(
                    dataList.toDoubleArray(),
                    model.angle1.toByte(),
                    model.lightSource1.toByte(),
                    0.toByte()
                )
            } else {
                SystemData.getColorSpaceParam(
                    model.colorType,
                    model.angle1,
                    model.lightSource1,
                    model.colorSpace,
                    model.colorSpaceData
                )
            }

        // getCollocation receives only lab[1] and lab[2], and its result is read as consecutive
        // pairs. Each pair replaces those two values while lab[0] is kept, so every companion
        // color shares the card's first component. Type 1 reads one pair, types 2 to 4 read two,
        // and type 5 reads three.
        val collocation = JNIUtils.getCollocation(type, lab[1], lab[2])
        when (type) {
            1 -> {
                mIv1.setImageBitmap(
                    makeTintBitmap(
                        BitmapFactory.decodeResource(
                            resources,
                            R.mipmap.ic_collocation_1
                        ), Color.BLACK
                    )
                )
                val rgb = JNIUtils.getLabToRGB(doubleArrayOf(lab[0], collocation[0], collocation[1]))
                // The card's own hex always comes first in the array passed to setData, followed
                // by the companion colors in pair order.
                mCollocationView.setData(1, arrayOf(colorCardModel.colorHex, SystemData.getRgbTo16(rgb)))

            }
            2 -> {
                mIv2.setImageBitmap(
                    makeTintBitmap(
                        BitmapFactory.decodeResource(
                            resources,
                            R.mipmap.ic_collocation_2
                        ), Color.BLACK
                    )
                )
                val rgb = JNIUtils.getLabToRGB(doubleArrayOf(lab[0], collocation[0], collocation[1]))
                val rgb1 = JNIUtils.getLabToRGB(doubleArrayOf(lab[0], collocation[2], collocation[3]))
                mCollocationView.setData(2, arrayOf(colorCardModel.colorHex, SystemData.getRgbTo16(rgb), SystemData.getRgbTo16(rgb1)))

            }
            3 -> {
                mIv3.setImageBitmap(
                    makeTintBitmap(
                        BitmapFactory.decodeResource(
                            resources,
                            R.mipmap.ic_collocation_3
                        ), Color.BLACK
                    )
                )
                val rgb = JNIUtils.getLabToRGB(doubleArrayOf(lab[0], collocation[0], collocation[1]))
                val rgb1 = JNIUtils.getLabToRGB(doubleArrayOf(lab[0], collocation[2], collocation[3]))
                mCollocationView.setData(3, arrayOf(colorCardModel.colorHex, SystemData.getRgbTo16(rgb), SystemData.getRgbTo16(rgb1)))

            }
            4 -> {
                mIv4.setImageBitmap(
                    makeTintBitmap(
                        BitmapFactory.decodeResource(
                            resources,
                            R.mipmap.ic_collocation_4
                        ), Color.BLACK
                    )
                )
                val rgb = JNIUtils.getLabToRGB(doubleArrayOf(lab[0], collocation[0], collocation[1]))
                val rgb1 = JNIUtils.getLabToRGB(doubleArrayOf(lab[0], collocation[2], collocation[3]))
                mCollocationView.setData(4, arrayOf(colorCardModel.colorHex, SystemData.getRgbTo16(rgb), SystemData.getRgbTo16(rgb1)))

            }
            5 -> {
                mIv5.setImageBitmap(
                    makeTintBitmap(
                        BitmapFactory.decodeResource(
                            resources,
                            R.mipmap.ic_collocation_5
                        ), Color.BLACK
                    )
                )
                val rgb = JNIUtils.getLabToRGB(doubleArrayOf(lab[0], collocation[0], collocation[1]))
                val rgb1 = JNIUtils.getLabToRGB(doubleArrayOf(lab[0], collocation[2], collocation[3]))
                val rgb2 = JNIUtils.getLabToRGB(doubleArrayOf(lab[0], collocation[4], collocation[5]))
                mCollocationView.setData(5, arrayOf(colorCardModel.colorHex, SystemData.getRgbTo16(rgb), SystemData.getRgbTo16(rgb1), SystemData.getRgbTo16(rgb2)))

            }
        }
    }

    // Returns a copy of the bitmap whose drawn pixels are painted in the given color.
    private fun makeTintBitmap(inputBitmap: Bitmap?, tintColor: Int): Bitmap? {
        // BitmapFactory.decodeResource returns null when the resource can't be decoded, and that
        // null is passed straight through.
        if (inputBitmap == null) {
            return null
        }
        // The output has the source's size and config and starts fully transparent, so only the
        // pixels drawn below become visible.
        val outputBitmap = Bitmap.createBitmap(
            inputBitmap.width,
            inputBitmap.height, inputBitmap.config
        )
        val canvas = Canvas(outputBitmap)
        val paint = Paint()
        // SRC_IN keeps each source pixel's alpha and replaces its color with tintColor, so
        // transparent areas stay transparent and soft icon edges keep their fade.
        paint.colorFilter = PorterDuffColorFilter(tintColor, PorterDuff.Mode.SRC_IN)
        canvas.drawBitmap(inputBitmap, 0f, 0f, paint)
        return outputBitmap
    }


}
