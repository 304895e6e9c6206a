/*
 * Opens a full-screen gallery of picture paths by hosting a GalleryFragment, whose arguments are
 * the intent extras that start puts in.
 */
package mi.tiktokloader.ui.gallery

import android.content.Context
import android.content.Intent
import android.os.Bundle

import app.res.BaseActivity
import bility.dy.downloader.R

import java.util.ArrayList

class GalleryActivity : BaseActivity() {
    private fun initView() {
        val fragment = GalleryFragment()
        // The extras, including param_pics and param_position, are passed to the fragment
        // unchanged.
        fragment.arguments = intent.extras
        fragment.setOnPageChangeListener { _, _ -> }

        val fm = supportFragmentManager
        val ft = fm.beginTransaction()
        ft.add(R.id.fragment_container, fragment)
        ft.commit()
    }

    override fun getLayoutId(): Int = R.layout.activity_gallary

    override fun isFullscreen(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initView()
    }

    companion object {

        fun start(context: Context, pics: List<String>, position: Int) {

            val args = Bundle()
            // The list is copied into an ArrayList because putStringArrayList accepts only that
            // type.
            args.putStringArrayList("param_pics", ArrayList(pics))
            args.putInt("param_position", position)

            val intent = Intent(context, GalleryActivity::class.java)
            intent.putExtras(args)

            context.startActivity(intent)
        }
    }
}
