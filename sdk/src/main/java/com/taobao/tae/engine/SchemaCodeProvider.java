/*
 * Dispatches a codekey to a named CodeProvider by the prefix before its first colon, e.g. 'x:a/b'
 * goes to the provider registered as 'x' with key 'a/b'. A key with no colon goes to the provider
 * registered under the empty string. Fetched units are re-keyed to the full original key, so
 * callers always see the key they asked for.
 */
package com.taobao.tae.engine;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("codeProvider")
public class SchemaCodeProvider implements CodeProvider {
    private Map<String, CodeProvider> providers = new HashMap<String, CodeProvider>();
    
    /**
     * Returns the provider and the stripped key as a pair; an unregistered schema yields a null
     * provider.
     */
    private Object[] getProviderKey(String codekey){
    	int index = codekey.indexOf(":");
        if(index == -1){
        	return new Object[]{this.providers.get(""),codekey};
        }
        String schema = codekey.substring(0, index);
        return new Object[]{this.providers.get(schema), codekey.substring(index + 1)};
    }
    @Override
	public CodeUnit fetchCode(String codekey) throws IOException {
        final Object[] provider_key = getProviderKey(codekey);
        final CodeProvider provider = (CodeProvider)provider_key[0];
        if(provider == null){
        	return null;
        }
        final String finalKey = (String)provider_key[1];
        
        CodeUnit cu = provider.fetchCode(finalKey);
        if(cu == null){
        	return null;
        }
        // Reference comparison: true only when the provider kept the very same key String, as can
        // happen for a colon-free key that is passed on unchanged.
        if(codekey == cu.codekey){
        	return cu;
        }
    	//codekey不一样，创建了一个新的CodeUnit
        if(cu.codeFile != null) {
            return new CodeUnit(codekey, cu.codeFile, cu.codeFileEncoding, cu.cachePolicy, cu.lastModified);
        }
        return new CodeUnit(codekey, cu.codeContent, cu.codeMd5, cu.cachePolicy, cu.lastModified);
    }
	@Override
	public boolean isModified(String codekey, long lastModified, String codeMd5) {
		final Object[] provider_key = getProviderKey(codekey);
        final CodeProvider provider = (CodeProvider)provider_key[0];
        final String finalKey = (String)provider_key[1];
        return provider.isModified(finalKey, lastModified, codeMd5);
	}
	

    /**
     * 按schema注册的CodeProvider，key为codekey中":"前的schema；
     * 不带schema的codekey使用key为""的provider。
     * 
     * @param providers
     */
    @Autowired
    public void setNamedCodeProvider(Map<String, CodeProvider> providers) {
        // With @Autowired on a Map, Spring injects the CodeProvider beans keyed by bean name.
        this.providers = providers;
    }
}
