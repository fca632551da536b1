/*
 * Turns the "leftMenu" array into the menu's item list. Each entry is deserialized through the
 * Gson context and disabled entries are dropped. Overlay-style entries are expanded into one item
 * per usable tab, and all discover items are folded into one before the list is sorted by order.
 * Any failure is reported to Crashlytics and leaves the LeftMenu as its constructor made it.
 */
package co.cytero.core.api.model.serializer

import co.cytero.core.api.model.Category
import co.cytero.core.api.model.LeftMenu
import co.cytero.core.api.model.LeftMenuItem
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class LeftMenuDeserializer : JsonDeserializer<LeftMenu> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): LeftMenu {
        val leftMenu = LeftMenu()

        try {
            leftMenu.items = json.asJsonObject.getAsJsonArray("leftMenu").map {
                context.deserialize<LeftMenuItem>(it, LeftMenuItem::class.java)
            }.run {
                parseLeftMenuCategories(this)
            }
        } catch (ex: Exception) {
            FirebaseCrashlytics.getInstance().recordException(ex)
        }

        return leftMenu
    }

    private fun parseLeftMenuCategories(categories: List<LeftMenuItem>): List<LeftMenuItem> {
        val items = mutableListOf<LeftMenuItem>()
        val discoverMap = mutableMapOf<String, LeftMenuItem>()
        for (it in categories) {
            if (!it.isEnabled) continue

            createCategoriesFromCategory(it).forEach { item ->
                if (item.type == "discover") {
                    // The first discover item seen across all categories stays in the list; later
                    // ones hand their tabs to it through copyTabs and are not added.
                    val discoverItem = discoverMap.getOrPut(item.type) {
                        item
                    }
                    if (discoverItem !== item) {
                        discoverItem.copyTabs(item)
                    } else {
                        items.add(item)
                    }
                } else {
                    items.add(item)
                }
            }
        }
        // sortedBy is stable, so items with equal order keep the order in which they were
        // produced.
        return items.sortedBy { it.order }
    }

    private fun createCategoriesFromCategory(category: LeftMenuItem): List<LeftMenuItem> {
        // These five types are kept as they are; any other type is treated as a container whose
        // tabs become menu items.
        return when(category.type) {
            "directory", "epg", "live", "library", "channel" -> listOf(category)
            else -> getCategoriesFromOverlay(category)
        }
    }

    private fun getCategoriesFromOverlay(category: LeftMenuItem): List<LeftMenuItem> {
        val discoverItems = mutableMapOf<String, LeftMenuItem>()
        val items = linkedSetOf<LeftMenuItem>()
        // Disabled tabs, and tabs whose template is not discover, live or epg, produce no item.
        category.tabs.forEach { tab ->
            if (tab.isEnabled) {
                when(tab.template) {
                    "discover" -> {
                        // All discover tabs are merged into one shared menu item
                        val item = discoverItems.getOrPut("discover") {
                            // The merged item takes the parent's order and label, with an empty
                            // id.
                            LeftMenuItem(true, "", category.order, category.label, "discover")
                        }
                        item.addTab(tab)
                        items.add(item)
                    }
                    "live", "epg" -> {
                        items.add(toLeftMenuItem(tab, category.order))
                    }
                }
            }
        }
        return items.toList()
    }

    private fun toLeftMenuItem(category: Category, order: Int): LeftMenuItem {
        val item = LeftMenuItem(category.isEnabled, category.id, order, category.label, category.template)
        item.addTab(category)
        return item
    }
}
