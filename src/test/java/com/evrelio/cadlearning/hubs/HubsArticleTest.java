/*
 * Checks how HubsArticle cleans its image address: a w query is dropped, spaces become %20, and an
 * address ending in null, or a null address, gives no URI.
 */
package com.evrelio.cadlearning.hubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class HubsArticleTest {

	static HubsArticle withImage(String image) {
		return new HubsArticle("Title", "2024-03-05", image, "1", 0, "Summary", "");
	}

	@Test
	public void imageAddressesLoseTheirWidthQueryGetSpacesEncodedAndNullMeansNone() {
		assertEquals("http://host/a.jpg", withImage("http://host/a.jpg?w=300").imageURL);
		assertEquals("http://host/my%20pic.png", withImage("http://host/my pic.png").getImageURI().toString());
		assertNull(withImage("http://host/null").getImageURI());
		assertNull(withImage(null).getImageURI());
	}
}
