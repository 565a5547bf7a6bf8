/*
 * Wraps a DOM document in a Serializable; the transient field comes back null after
 * deserialization.
 */
package ads.vast.model;

import java.io.Serializable;

import org.w3c.dom.Document;

public class SerializableDocument implements Serializable	{

	public transient Document document;

	public SerializableDocument(Document  document) {
		this.document= document;
	}

}
