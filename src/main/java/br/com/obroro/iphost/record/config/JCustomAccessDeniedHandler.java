/*
 * Handles requests that an authenticated caller lacks permission for. It logs the caller's name
 * and the requested path, then answers with HTTP 403. JWebSecurityConfig plugs it into Spring
 * Security's exception handling.
 */
package br.com.obroro.iphost.record.config;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.web.access.AccessDeniedHandler;
import org.springframework.stereotype.Component;

@Component
public class JCustomAccessDeniedHandler implements AccessDeniedHandler {
  
  private final Logger LOGGER = LoggerFactory.getLogger(JCustomAccessDeniedHandler.class);
  
  @Override
  public void handle(HttpServletRequest req, HttpServletResponse res, AccessDeniedException ex) throws IOException, ServletException {

    // Reads the caller from the security context so the log names who was refused.
    Authentication auth = SecurityContextHolder.getContext().getAuthentication();

    LOGGER.info("User '" + auth.getName() + "' attempted to access the protected URL: " + req.getRequestURI());

    // sendError leaves the body of the 403 response to the servlet container's error handling.
    res.sendError(HttpServletResponse.SC_FORBIDDEN);
  }
}
