// Stand-in for the sign-in client library's token service (a sign-in service is not rebuilt here):
// only the calls the service makes. See JAuthAPI for where users and tokens come from.
package com.obroro.apphostauthclient;

import java.io.IOException;

import retrofit2.Response;

public interface JAuthenticationService {

	Response<JLoginResponse> login(JLogin login) throws IOException;

	Response<JUser> validateToken(String token) throws IOException;
}
