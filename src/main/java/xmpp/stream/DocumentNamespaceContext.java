/*
 * Resolves XPath prefixes against a DOM document; the empty prefix resolves by looking up
 * "jabber:client" on the document, and getPrefixes returns null.
 */
package xmpp.stream;

import java.util.Iterator;

import javax.xml.namespace.NamespaceContext;

import org.w3c.dom.Document;

class DocumentNamespaceContext implements NamespaceContext {

   private Document document;


   public DocumentNamespaceContext(Document document) {
      this.document = document;
   }

   @Override
   public String getNamespaceURI(String s) {
      if (s.equals("")) {
         return document.lookupNamespaceURI("jabber:client");
      }
      return document.lookupNamespaceURI(s);
   }

   @Override
   public String getPrefix(String s) {
      return document.lookupPrefix(s);
   }

   @Override
   public Iterator getPrefixes(String s) {
      return null;
   }
}
