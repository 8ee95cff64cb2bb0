/*
 * Starts the Spring Boot application, whose component scan covers this package and its
 * subpackages.
 */
package br.com.obroro.iphost.record;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class JMain {
	
	public static void main(String[] args) {
		SpringApplication.run(JMain.class, args);
	}
	
}
