package co.cytero.tvapp.ui.brand

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.LayoutRes
import androidx.leanback.app.BrandedSupportFragment

/**
 * A leanback branded fragment whose view is inflated from the given layout.
 */
open class BaseBrandFragment(@LayoutRes private val layoutRes: Int) : BrandedSupportFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(layoutRes, container, false)
}
