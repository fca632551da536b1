package co.cytero.core.api.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The site's left menu (consumer "layout"), built by LeftMenuDeserializer: enabled items only,
 * discover tabs merged into one item, sorted by order.
 */
public class LeftMenu implements Serializable {

    /** The menu items in display order. */
    public List<LeftMenuItem> items = new ArrayList<>();

    /** A copy of the items, so callers may change the list without touching the menu. */
    public LinkedList<LeftMenuItem> getItems() {
        return new LinkedList<>(items);
    }
}
