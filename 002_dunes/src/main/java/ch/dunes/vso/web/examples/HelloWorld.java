/*
 * Tapestry component that hands its template a fixed greeting string through getHelloWorld.
 */
package ch.dunes.vso.web.examples;

import org.apache.tapestry.BaseComponent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class HelloWorld extends BaseComponent {
	private static final Logger log = LoggerFactory.getLogger(HelloWorld.class);

	public String getHelloWorld() {
		return "Hello World !";
	}
}
