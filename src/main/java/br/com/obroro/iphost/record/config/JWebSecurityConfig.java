/*
 * Sets up Spring Security for the API without CSRF protection. Swagger resources skip the filter
 * chain entirely, and a fixed set of endpoints is open to anyone. Download endpoints need one of
 * four roles, and every other request must be authenticated. A custom filter turns a bearer token
 * into the security context before authorization runs: it validates the token through the auth
 * service, refuses banned users and maps the user's roles to authorities. The CORS filter runs
 * first, and refused requests go to JCustomAccessDeniedHandler.
 */
package br.com.obroro.iphost.record.config;

import br.com.obroro.iphost.record.filter.JCorsFilter;
import br.com.obroro.iphost.record.services.IPropertyService;

import com.obroro.apphostauthclient.JAuthenticationService;
import com.obroro.apphostauthclient.JUser;

import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.HttpMethod;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.builders.WebSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.config.annotation.web.configuration.WebSecurityConfigurerAdapter;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.web.access.channel.ChannelProcessingFilter;
import org.springframework.security.web.authentication.UsernamePasswordAuthenticationFilter;
import org.springframework.web.filter.GenericFilterBean;

import retrofit2.Response;

@Configuration
@EnableWebSecurity
public class JWebSecurityConfig extends WebSecurityConfigurerAdapter {

	@Autowired
	private JAuthenticationService authService;
	@Autowired
	private IPropertyService service;
	@Autowired
	private JCustomAccessDeniedHandler accessDeniedHandler;
	
	
	@Override
	public void configure(WebSecurity web) throws Exception {
		// These paths bypass all security filters, including CORS and JWT handling.
		web.ignoring().antMatchers("/**/v2/api-docs", "/**/configuration/ui", "/**/swagger-resources",
				"/**/configuration/security", "/swagger-ui.html", "/webjars/**");
	}

	@Override
	protected void configure(HttpSecurity httpSecurity) throws Exception {
	  // Matchers are checked in order and the first match decides, so the open paths must stay
	  // above anyRequest().authenticated().
	  httpSecurity
        .csrf().disable()
          .authorizeRequests()
              .antMatchers(
                  "/api/v1/chipway/list",
                  "/api/v1/login",
                  "/api/v1/refresh-token",
                  "/api/v1/recording/{^[\\d]$}/stream",
                  "/api/v1/recording/{^[\\d]$}/download")
                    .permitAll()
          .antMatchers(HttpMethod.OPTIONS)
                    .permitAll()
          .antMatchers("/**/recording/download","/**/send-download-link")
                    .hasAnyRole("ADMIN", "ADVANCED", "NORMAL", "ROOT")
          .anyRequest().authenticated()
        .and()
        .exceptionHandling().accessDeniedHandler(accessDeniedHandler)
        .and()
        .addFilterBefore(new JCorsFilter(), ChannelProcessingFilter.class)
        .addFilterBefore(new JWTAuthenticationFilter(), UsernamePasswordAuthenticationFilter.class);
    }

	/**
	 * A non-static inner class, so it can reach the outer instance's injected authService and
	 * service.
	 */
	private class JWTAuthenticationFilter extends GenericFilterBean {
		@Override
		public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain)
				throws IOException, ServletException {

			HttpServletRequest req = (HttpServletRequest) servletRequest;
			String uri = req.getRequestURI();
			// This is a substring test on the whole path, so any URI containing these words skips
			// token checking; "/api/v1/recording/5/stream" does, for example.
			if (uri.contains("login") || uri.contains("status") || uri.contains("stream") || uri.contains("refresh-token") || uri.contains("error")) {
				filterChain.doFilter(servletRequest, servletResponse);
				return;
			}

			String authorization = req.getHeader("Authorization");
			// With no header the request continues unauthenticated and is refused later unless its
			// path is permitted.
			if (authorization == null) {
				filterChain.doFilter(servletRequest, servletResponse);
				return;
			}

			// "Bearer abc" becomes "abc"; every occurrence of the prefix is removed, not only the
			// first.
			String token = authorization.replaceAll("Bearer ", "");
			Response<JUser> res = authService.validateToken(token);
			if (res.isSuccessful()) {

				JUser user = res.body();
				// A banned user or a failed validation leaves the context empty, and the
				// authorization rules reject the request afterwards.
				if (!service.isBannedUser(user)) {
					List<SimpleGrantedAuthority> authorities = user.getUserRole().stream()
							.map(role -> new SimpleGrantedAuthority(role.name())).collect(Collectors.toList());

					// Credentials are null because the token has already been checked; the
					// principal is the JUser itself.
					Authentication authentication = new UsernamePasswordAuthenticationToken(user, null, authorities);
					SecurityContextHolder.getContext().setAuthentication(authentication);
				}
			}
			
			// The chain always continues; allowing or refusing the request is left to the
			// authorization rules.
			filterChain.doFilter(servletRequest, servletResponse);
		}
	}

}
