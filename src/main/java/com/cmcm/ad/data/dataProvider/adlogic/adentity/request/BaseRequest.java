package com.cmcm.ad.data.dataProvider.adlogic.adentity.request;

import android.net.Uri;

import com.cmcm.ad.data.dataProviderCoordinator.juhe.ApiUrls;

import org.apache.http.NameValuePair;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import app.sdk.ServerHosts;

/**
 * A request to the Picks ad server: its query parameters and the server's host and port, which
 * are those of ApiUrls.baseUrl (after the app's server setting).
 */
public abstract class BaseRequest {
    protected List<NameValuePair> params = new ArrayList<NameValuePair>();
    protected String host;
    protected int port;
    protected final int adn;

    public BaseRequest(int adn) {
        this.adn = adn;
        Uri server = Uri.parse(ServerHosts.rewrite(ApiUrls.baseUrl));
        this.host = server.getHost();
        this.port = server.getPort();
    }

    public abstract URI getUri();
}
