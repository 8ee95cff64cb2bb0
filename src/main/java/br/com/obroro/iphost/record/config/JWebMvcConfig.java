/*
 * Turns on Spring MVC and Spring Data web support, and adds a resolver so controller methods can
 * take a Pageable argument.
 */
package br.com.obroro.iphost.record.config;

import java.util.List;

import org.springframework.context.annotation.Configuration;
import org.springframework.data.web.PageableHandlerMethodArgumentResolver;
import org.springframework.data.web.config.EnableSpringDataWebSupport;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurationSupport;

@Configuration
@EnableWebMvc
@EnableSpringDataWebSupport
public class JWebMvcConfig extends WebMvcConfigurationSupport {

	@Override
	public void addArgumentResolvers(List<HandlerMethodArgumentResolver> argumentResolvers) {
		// Fills Pageable parameters from the request's page, size and sort parameters.
		argumentResolvers.add(new PageableHandlerMethodArgumentResolver());
	}
	
}
