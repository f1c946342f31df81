/*
 * Lets the user attach one photo to a color card and remove it again. The add button opens an
 * image picker that allows the camera and crops to a square. `onActivityResult` compresses the
 * chosen file, uploads it as multipart, and stores the returned URL in the card's `imgUrl` through
 * the color card DAO. The delete button blanks `imgUrl` and saves that too. `updateView` switches
 * between the empty state and the loaded photo based on `imgUrl`, so every change to the model
 * must come before its call.
 */
package com.zenbeza.colorimeter.ui.colors.fragment

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import com.bumptech.glide.Glide
import com.donkingliang.imageselector.utils.ImageSelector
import com.zenbeza.colorimeter.R
import com.zenbeza.colorimeter.data.AppDataBase
import com.zenbeza.colorimeter.data.folder.model.ColorCardModel
import com.zenbeza.colorimeter.retrofit.BaseEntity
import com.zenbeza.colorimeter.retrofit.BaseObserver
import com.zenbeza.colorimeter.retrofit.RetrofitFactory
import com.zenbeza.colorimeter.retrofit.Transformer
import com.zenbeza.colorimeter.retrofit.api.UserService
import com.zenbeza.colorimeter.ui.base.BaseFragment
import com.zenbeza.colorimeter.utils.BitmapUtils
import com.zenbeza.colorimeter.utils.DateUtil

import java.io.File
import java.util.Date

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

class PhotoFragment : BaseFragment() {

    /**
     * Uses the key "cardModel", which must match `newInstance`. Because `lazy` caches the
     * instance, changes made to it by the delete and upload paths are what `updateView` later
     * reads.
     */
    private val colorCardModel: ColorCardModel? by lazy {
        arguments?.getParcelable<ColorCardModel>("cardModel")
    }

    /**
     * Ties the picker started in the add handler to the matching branch of `onActivityResult`.
     */
    private val REQUEST_CODE = 0x110
    override fun onCreateFragmentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_photo, container, false)!!
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs before the listeners are set, so the first frame already shows either the stored
        // photo or the add button.
        updateView()

        requireView().findViewById<LinearLayout>(R.id.mLlAddPic).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Single selection with camera allowed and a 1f crop ratio, giving a square image.
                // The chosen path comes back to `onActivityResult` under `REQUEST_CODE`.
                ImageSelector.builder()
                        .useCamera(true)
                        .setSingle(true)
                        .canPreview(false)
                        .setCrop(true)
                        .setCropRatio(1f)
                        .start(this@PhotoFragment, REQUEST_CODE)
            }
        })
        requireView().findViewById<LinearLayout>(R.id.mLlDeletePic).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The blank URL is written to the database before `updateView` runs. With a null
                // model nothing is saved, yet `updateView` still shows the add state because the
                // URL reads as empty.
                colorCardModel?.apply {
                    imgUrl = ""
                    AppDataBase.getDBInstace().getColorCardDao().update(this)
                }
                updateView()
            }
        })
    }

    private fun updateView() {
        // `TextUtils.isEmpty` is true for both null and "", so a missing model and a deleted photo
        // lead to the same empty state.
        if (TextUtils.isEmpty(colorCardModel?.imgUrl)) {
            requireView().findViewById<ImageView>(R.id.mIvUploaded).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.mLlDeletePic).visibility = View.INVISIBLE
            requireView().findViewById<LinearLayout>(R.id.mLlAddPic).visibility = View.VISIBLE
        } else {
            requireView().findViewById<ImageView>(R.id.mIvUploaded).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.mLlDeletePic).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.mLlAddPic).visibility = View.GONE
            Glide.with(requireContext()).load(colorCardModel?.imgUrl).into(requireView().findViewById<ImageView>(R.id.mIvUploaded))
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes and a missing result intent are ignored.
        if (requestCode == REQUEST_CODE && data != null) {
            val images = data.getStringArrayListExtra("select_result")
            Log.d(TAG, listOf(images).toString())
            // The picker is in single mode, so only the first path is used.
            if (images != null && images.size >= 1) {
                // 是否是拍照
                val isCameraImage = data.getBooleanExtra("is_camera_image", false);
                val imagePath = images[0]
                // `BitmapUtils.compressImage` returns the path of the compressed copy, and that
                // copy is what gets uploaded.
                val filePath = File(BitmapUtils.compressImage(imagePath)).toString()
                if (filePath == null) {
                    return
                }
                // The server-side file name comes from `DateUtil.getToday` plus ".jpg", not from
                // the local file name.
                val fileName = DateUtil.getToday(Date()).toString() + ".jpg"
                val file = File(filePath);
                val fileBody = RequestBody.create("image/jpeg".toMediaTypeOrNull(), file)
                // The part is sent under the form field "file" with content type image/jpeg.
                val body = MultipartBody.Part.createFormData("file", fileName, fileBody)
                // `Transformer.setThread` sets the threads for the call; the observer's callbacks
                // then touch the view and the database.
                RetrofitFactory.getInstence().create(UserService::class.java)
                        .uploadPic(body)
                        .compose(Transformer.setThread())
                        .subscribe(object : BaseObserver<String>(context) {
                            override fun onSuccees(t: BaseEntity<String>) {
                                val url = t.data
                                // Changes the cached model before saving it, so a later
                                // `updateView` shows the uploaded image.
                                colorCardModel?.apply {
                                    imgUrl = url
                                    AppDataBase.getDBInstace().getColorCardDao().update(this)
                                }
                                Log.d(TAG, t.toString())
                                // Repeats the non-empty branch of `updateView`, but loads the URL
                                // the server returned.
                                requireView().findViewById<ImageView>(R.id.mIvUploaded).visibility = View.VISIBLE
                                requireView().findViewById<LinearLayout>(R.id.mLlDeletePic).visibility = View.VISIBLE
                                requireView().findViewById<LinearLayout>(R.id.mLlAddPic).visibility = View.GONE
                                Glide.with(requireContext()).load(url).into(requireView().findViewById<ImageView>(R.id.mIvUploaded))

                            }

                            // On failure the model and the view stay as they were; only a toast is
                            // shown.
                            override fun onFailure(error: String) {
                                showToast(error)
                            }
                        })
            }
        }
    }


    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @return A new instance of fragment PhotoFragment.
         */
        fun newInstance(model: ColorCardModel): PhotoFragment {
            // The model travels as a Parcelable under "cardModel", so it survives fragment
            // recreation.
            val args = Bundle().apply {
                putParcelable("cardModel", model)
            }
            val fragment = PhotoFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
