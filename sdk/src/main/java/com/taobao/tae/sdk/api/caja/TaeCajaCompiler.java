/*
 * Compiles source content with Google Caja into cajoled JavaScript text, or fails with
 * CajaCompileException. compile builds the plugin metadata, one message queue and the compiler,
 * parses the content into a tree and adds it as the compiler's input. runCompiler then runs the
 * compiler and renders the module to a string. It rejects the result if any queued message is at
 * ERROR level or above. A parse failure is wrapped with its cause, while a compile failure carries
 * a formatted dump of every queued message.
 */
package com.taobao.tae.sdk.api.caja;

import com.google.caja.lexer.ExternalReference;
import com.google.caja.lexer.FetchedData;
import com.google.caja.lexer.TokenConsumer;
import com.google.caja.parser.ParseTreeNode;
import com.google.caja.parser.ParserContext;
import com.google.caja.parser.js.CajoledModule;
import com.google.caja.plugin.PluginCompiler;
import com.google.caja.plugin.PluginMeta;
import com.google.caja.plugin.UriFetcher;
import com.google.caja.reporting.BuildInfo;
import com.google.caja.reporting.Message;
import com.google.caja.reporting.MessageContext;
import com.google.caja.reporting.MessageLevel;
import com.google.caja.reporting.MessageQueue;
import com.google.caja.reporting.RenderContext;
import com.google.caja.reporting.SimpleMessageQueue;

import java.io.IOException;
import java.io.StringWriter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaeCajaCompiler {
	private static final Logger log = LoggerFactory
			.getLogger(TaeCajaCompiler.class);
	/**
	 * Handed to PluginMeta so that any attempt by the compiler to fetch an external reference
	 * fails at once with IllegalStateException instead of loading anything.
	 */
	private static final UriFetcher dummyUriFetcher = new UriFetcher() {
		public FetchedData fetch(ExternalReference ref, String mime)
				throws UriFetchException {
			throw new IllegalStateException("Should not be called");
		}
		
	};

	private static String replaceSpecialChars(String jsText){
		return jsText.replace("\n", "").replace("\\", "\\\\");
	}

	private static String replaceSpecialChars2(String jsText){
		return jsText.replace("\n", "").replace("\\", "\\\\").replace("\\\\\"","\\\"");
	}
	public static String compile(String content) throws CajaCompileException {
		PluginMeta meta = new PluginMeta(dummyUriFetcher, null);
		MessageQueue mq = new SimpleMessageQueue(); // MessageQueue Basic
													// implementation
		PluginCompiler compiler = new PluginCompiler(BuildInfo.getInstance(),
				meta, mq);
		MessageContext mc = compiler.getMessageContext();
		// The parser is given the same queue and the compiler's message context, so parse messages
		// end up in the queue that runCompiler scans and dumps later.
		ParserContext pc = new ParserContext(mq).withInput(content)
				.withConfig(meta).withConfig(mc);
		ParseTreeNode parseTree;
		try {
			parseTree = pc.build();//get AST
		} catch (Exception e) {
			// The whole input is embedded in the log and exception text, so the message grows with
			// the content.
			String message = "Parse failed. content:" + content;
			log.error(message, e);
			throw new CajaCompileException(message, e);
		}
		compiler.addInput(parseTree, null);
		return runCompiler(compiler);
	}

	private static String runCompiler(PluginCompiler compiler)
			throws CajaCompileException {
		StringWriter out = new StringWriter();

		boolean isSuccess = compiler.run();
		if (isSuccess) {
			CajoledModule js = compiler.getJavascript();
			TokenConsumer tc = js.makeRenderer(out, null);
			RenderContext rc = new RenderContext(tc);
			js.render(rc);
			tc.noMoreTokens();

			// Even when run() reports success, any message at ERROR or a higher level turns the
			// outcome into a failure; compareTo relies on the enum's declared order.
			for (Message m : compiler.getMessageQueue().getMessages()) {

				if (m.getMessageLevel().compareTo(MessageLevel.ERROR) >= 0) {
					isSuccess = false;
					break;
				}
			}
		}
		if (isSuccess) {
			return out.toString();
		} else {
			String errormsg = dumpMessages(compiler.getMessageQueue(),
					compiler.getMessageContext());
			throw new CajaCompileException(errormsg);
		}
	}

	private static String dumpMessages(MessageQueue mq, MessageContext mc) {
		StringWriter writer = new StringWriter();
		dumpMessages(mq, mc, writer);
		return writer.toString();
	}

	private static void dumpMessages(MessageQueue mq, MessageContext mc,
			Appendable out) {
		try {
			for (Message m : mq.getMessages()) {
				MessageLevel level = m.getMessageLevel();
				String levelName = level.name();
				out.append(levelName);
				// Pads the level name to seven characters so the colons line up: ERROR (five
				// characters) gets two spaces, giving "ERROR  : ...", and longer names are written
				// unpadded.
				if (levelName.length() < 7) {
					out.append("       ".substring(levelName.length()));
				}
				out.append(": ");
				m.format(mc, out);
				out.append("\n");
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}

	}
}
