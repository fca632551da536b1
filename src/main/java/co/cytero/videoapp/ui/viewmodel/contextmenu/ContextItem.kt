package co.cytero.videoapp.ui.viewmodel.contextmenu

/**
 * One row of a context menu: a titled action or a divider.
 */
interface ContextItem
