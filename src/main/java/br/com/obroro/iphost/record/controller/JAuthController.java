/*
 * Exposes login and token-refresh endpoints. Each one first checks the credentials through the
 * injected authentication client, which returns Retrofit responses, and then runs a local ban
 * check through the property service. The outcome maps to an HTTP status in a fixed order: 401
 * when the remote call is not successful, 403 when the user is banned, and 200 with the login
 * response otherwise.
 */
package br.com.obroro.iphost.record.controller;

import br.com.obroro.iphost.record.services.IPropertyService;

import com.obroro.apphostauthclient.JAuthenticationService;
import com.obroro.apphostauthclient.JLogin;
import com.obroro.apphostauthclient.JLoginResponse;
import com.obroro.apphostauthclient.JToken;
import com.obroro.apphostauthclient.JUser;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

import retrofit2.Response;

@RestController
public class JAuthController {

  @Autowired
  private JAuthenticationService service;

  @Autowired private IPropertyService propertyService;

  @PostMapping("/api/v1/login")
  public ResponseEntity<JLoginResponse> login(@RequestBody(required = true) JLogin login, HttpServletResponse response) throws IOException {
    // Any non-2xx reply from the remote service counts as a failed login. An IOException from the
    // call is not turned into a 401; it propagates out of the method.
    Response<JLoginResponse> res = service.login(login);
    if (res.isSuccessful()) {
      JLoginResponse user = res.body();

      // The ban check runs only after remote success, so a banned user with valid credentials gets
      // 403 rather than 401.
      if(propertyService.isBannedUser(user.getUser()))
        return new ResponseEntity(HttpStatus.FORBIDDEN);

      return ResponseEntity.ok(user);
    }
    return new ResponseEntity(HttpStatus.UNAUTHORIZED);
  }

  @PostMapping("/api/v1/refresh-token")
  public ResponseEntity<JLoginResponse> refreshToken(@RequestBody(required = true) Map<String,String> token) throws IOException {
    // The token arrives in the body under the key "secret". If that key is absent, get returns
    // null and that null is passed to the validation call.
    Response<JUser> res = service.validateToken(token.get("secret"));
    if (res.isSuccessful()) {
      JUser user = res.body();

      if(propertyService.isBannedUser(user))
        return new ResponseEntity(HttpStatus.FORBIDDEN);

      // The response wraps the same secret the client sent in a new token object; this method
      // issues no new secret.
      return ResponseEntity.ok(new JLoginResponse(user, new JToken(token.get("secret"))));
    }
    return new ResponseEntity(HttpStatus.UNAUTHORIZED);
  }

}
