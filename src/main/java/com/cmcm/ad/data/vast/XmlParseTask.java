/*
 * Wraps one VastXmlParser.parseInput call as a Runnable holding the parser, the raw input and the
 * listener, so it can be posted to another thread.
 */
package com.cmcm.ad.data.vast;

final class XmlParseTask implements Runnable {

    final VastXmlParser parser;
    final String xml;
    final VastXmlParser.ParseListener listener;

    XmlParseTask(final VastXmlParser parser, final String xml, final VastXmlParser.ParseListener listener) {
        this.parser = parser;
        this.xml = xml;
        this.listener = listener;
    }

    @Override
    public final void run() {
        VastXmlParser.parseInput(parser, xml, listener);
    }
}
