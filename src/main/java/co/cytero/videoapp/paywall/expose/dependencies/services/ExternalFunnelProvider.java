package co.cytero.videoapp.paywall.expose.dependencies.services;

import java.util.List;

/**
 * The funnel the host app shows the paywall for: its title, the perks it lists and the id of the
 * bundle it sells.
 */
public interface ExternalFunnelProvider {

    String getTitle();

    List<String> getPerks();

    String getBundleId();
}
