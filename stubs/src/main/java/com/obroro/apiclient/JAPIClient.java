// Stand-in for the maker's HTTP client library: a plain HTTP GET whose JSON body Gson reads into
// the given type. An unreachable server or a non-2xx answer reads as null.
package com.obroro.apiclient;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.slf4j.LoggerFactory;

public class JAPIClient {

	private final String url;
	private String body;

	public JAPIClient(String url) {
		this.url = url;
	}

	public JAPIClient get() {
		return this;
	}

	public JAPIClient sync() {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(30000);
			if (connection.getResponseCode() / 100 == 2) {
				try (InputStream in = connection.getInputStream()) {
					body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
				}
			} else {
				LoggerFactory.getLogger(JAPIClient.class).warn("GET " + url + " answered " + connection.getResponseCode());
			}
			connection.disconnect();
		} catch (IOException ex) {
			LoggerFactory.getLogger(JAPIClient.class).warn("GET " + url + " failed: " + ex.getMessage());
		}
		return this;
	}

	public <T> T readEntity(Type type) {
		return body == null ? null : new Gson().fromJson(body, type);
	}
}
