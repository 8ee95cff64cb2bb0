/*
 * Servlet filter that puts the same CORS headers on every response and ends preflight requests
 * itself. It casts to the HTTP request and response types, so it only works inside an HTTP servlet
 * container. Any request that is not OPTIONS goes on down the chain after the headers are set.
 */
package br.com.obroro.iphost.record.filter;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.filter.GenericFilterBean;

/**
 * CORS headers for browser clients; a preflight OPTIONS is answered here with 200.
 */
public class JCorsFilter extends GenericFilterBean {

	@Override
	public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain chain)
			throws IOException, ServletException {
		HttpServletRequest req = (HttpServletRequest) servletRequest;
		HttpServletResponse res = (HttpServletResponse) servletResponse;
		// Any origin may read answers. Authorization must be listed for a browser to send the
		// bearer token, and Range for the partial audio requests.
		res.setHeader("Access-Control-Allow-Origin", "*");
		res.setHeader("Access-Control-Allow-Methods", "GET, POST, PUT, DELETE, OPTIONS");
		res.setHeader("Access-Control-Allow-Headers", "Authorization, Content-Type, Range");
		// Lets a browser cache a preflight result for 3600 seconds, one hour.
		res.setHeader("Access-Control-Max-Age", "3600");
		// The method is compared ignoring case. A preflight never reaches the rest of the chain,
		// so no later filter, including any security check, runs for it.
		if ("OPTIONS".equalsIgnoreCase(req.getMethod())) {
			res.setStatus(HttpServletResponse.SC_OK);
			return;
		}
		chain.doFilter(servletRequest, servletResponse);
	}
}
