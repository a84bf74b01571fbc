/*
 * An empty abstract Tapestry page; everything it does comes from BasePage.
 */
package ch.dunes.vso.web.examples;

import org.apache.tapestry.html.BasePage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class HelloWorldPage extends BasePage {
	private static final Logger log = LoggerFactory.getLogger(HelloWorldPage.class);
}
