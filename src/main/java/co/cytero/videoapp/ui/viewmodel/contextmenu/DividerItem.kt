/*
 * A single data-free ContextItem instance, shared by every use.
 */
package co.cytero.videoapp.ui.viewmodel.contextmenu

object DividerItem : ContextItem
