/*
 * Spring service that parses Velocity templates with an injected RuntimeInstance and renders them
 * against a map of values. The public render parses the reader first. The protected render then
 * wraps the map in a VelocityContext, initializes the parsed tree against that context and the
 * runtime, and writes the output.
 */
package com.taobao.tae.sdk.app;

import java.io.Reader;
import java.io.Writer;
import java.util.Map;

import javax.annotation.Nonnull;

import org.apache.commons.lang.SystemUtils;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.context.InternalContextAdapterImpl;
import org.apache.velocity.runtime.RuntimeInstance;
import org.apache.velocity.runtime.parser.node.SimpleNode;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class VelocityRender {

    @Autowired
    private RuntimeInstance runtimeInstance;
    
    
    public SimpleNode parseTemplate(@Nonnull Reader reader) throws Exception {
        // dc_sdk is the template name that Velocity uses in its parse messages.
        return runtimeInstance.parse(reader, "dc_sdk");
    }
    
    protected void render(@Nonnull SimpleNode simpleNode,
                          @Nonnull Map<String, Object> renderContext,
                          @Nonnull Writer writer) throws Exception {
        
        InternalContextAdapterImpl ia = new InternalContextAdapterImpl(new VelocityContext(renderContext));
        // init must run before render so that the nodes are bound to the runtime and context.
        simpleNode.init(ia, runtimeInstance);
        
        this.runtimeInstance.setProperty("input.encoding", SystemUtils.FILE_ENCODING);
        
        simpleNode.render(ia, writer);
    }
    
    public void render(@Nonnull Reader reader, @Nonnull Map<String, Object> renderContext,
                       @Nonnull Writer writer) throws Exception {
        render(parseTemplate(reader),renderContext,writer);
    }
}
