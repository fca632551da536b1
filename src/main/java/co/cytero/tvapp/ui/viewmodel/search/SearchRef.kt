/*
 * Sealed Parcelable base for the search reference types, each identified by a string uid.
 */
package co.cytero.tvapp.ui.viewmodel.search

import android.os.Parcelable

sealed class SearchRef(open val uid : String) : Parcelable
