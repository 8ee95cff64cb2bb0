/*
 * Runs once per request and reads a bearer token from the Authorization header. It asks the token
 * service to validate the token, and on success it puts the returned user's name and single role
 * into the Spring security context. The request always continues down the chain, whether or not a
 * token was present or accepted, so access decisions are left to later security checks.
 */
package br.com.obroro.iphost.record.filter;

import com.obroro.apphostauthclient.JAuthenticationService;
import com.obroro.apphostauthclient.JUser;

import java.io.IOException;
import java.util.Arrays;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.filter.OncePerRequestFilter;

import retrofit2.Response;

public class JTokenFilter extends OncePerRequestFilter {

    private final Logger LOGGER = LoggerFactory.getLogger(JTokenFilter.class);

    private static final String AUTH_HEADER = "Authorization";
    private static final String BEARER_PREFIX = "Bearer ";

    private final JAuthenticationService authenticationService;

    /**
     * Takes the token service built from the iphost.auth.server setting.
     */
    public JTokenFilter(JAuthenticationService authenticationService) {
        this.authenticationService = authenticationService;
    }

    @Override
    protected void doFilterInternal(HttpServletRequest request,
            HttpServletResponse response,
            FilterChain chain) throws ServletException, IOException {
        
        LOGGER.info("Filtering request");
        final String header = request.getHeader(AUTH_HEADER);

        if ((header != null) && header.startsWith(BEARER_PREFIX)) {
            try {
                // Strips the prefix so only the raw token is sent; for "Bearer abc" the service
                // receives "abc".
                final String token = header.replace(BEARER_PREFIX, "");

                Response<JUser> res = authenticationService.validateToken(token);
                if (res.isSuccessful() && res.body() != null) {
                    JUser serverUser = res.body();
                    // The principal is the user name, with no credentials and exactly one
                    // authority made from the string form of the role.
                    UsernamePasswordAuthenticationToken auth = new UsernamePasswordAuthenticationToken(serverUser.getName(), null, Arrays.asList( new SimpleGrantedAuthority( serverUser.getUserRole().toString() )));
                    SecurityContextHolder.getContext().setAuthentication(auth);
                } else {
                    LOGGER.error("No authorization for token");
                }
            } catch (IOException ex) {
                LOGGER.error(ex.getLocalizedMessage(), ex);
                // A failed call to the token service leaves the request with no authentication at
                // all.
                SecurityContextHolder.clearContext();
            }
            // The chain continues even without authentication, so anonymous requests reach later
            // checks instead of being rejected here.
            chain.doFilter(request, response);
        } else {
            LOGGER.error("No authorization found");
            chain.doFilter(request, response);
        }
    }
}
