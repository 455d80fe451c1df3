/*
 * Reads a script's source, finds an @Depend codekey list with a regex, and compiles each listed
 * script through the engine first. It then compiles the target with the class loader of the first
 * dependency, so the dependency classes are visible to it. A thread-local carries that loader into
 * nested compiles triggered along the way, and only the call that created it clears it.
 */
package com.taobao.tae.engine.groovy;

import com.taobao.tae.engine.CodeUnit;
import com.taobao.tae.engine.CompiledCode;
import com.taobao.tae.engine.TaeEngineException;

import groovy.lang.GroovyClassLoader;
import groovy.lang.GroovyObject;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.springframework.stereotype.Component;

/**
 * 
 * 方便在groovy脚本里面使用声明式方法依赖其它的groovy脚本。
 * 
 * <pre>
 * 被依赖的脚本会先被编译，目标脚本使用被依赖脚本的ClassLoader编译，
 * 因此目标脚本可以直接使用被依赖脚本中的类。
 * 
 * 例如B脚本依赖A脚本：
 * &#64;Depend(codekey="A")
 * public class B {
 * 	Object go(Context context){
 * 	  return new A().go(context);
 * 	}
 * }
 * </pre>
 * 
 *
 */
@Component
public class DependSupportedGroovyEngine extends TaeGroovyEngine {
 private static Pattern P = Pattern.compile("@Depend\\s*\\(codekey\\s*=\\s*\"((\\w|\\.|,)*)\"");


 private static final class Context{
  private final GroovyClassLoader loader;
  /**
   * Identity token of the compile call that created this context, compared by reference in the
   * finally block.
   */
  private final Object flag;

  public Context(GroovyClassLoader loader,Object flag){
   this.loader = loader;
   this.flag = flag;
  }

 }

 private static ThreadLocal<Context> ThreadLocalContext = new ThreadLocal<Context>();

 @Override
 public CompiledGroovy compile(CodeUnit codeUnit) throws TaeEngineException {
  String tmp;
  try {
      // 此处不考虑从流中获取代码,
      tmp = codeUnit.codeFile != null ? FileUtils
              .readFileToString(codeUnit.codeFile) : codeUnit.codeContent;
  } catch (IOException e) {
   log.error("", e);
   return super.compile(codeUnit);
  }
  Context context = ThreadLocalContext.get();
  GroovyClassLoader gcl = context == null?null:context.loader;
  Matcher m = P.matcher(tmp);
  if (m.find()){
   Object flag = new Object();
   try{
    for (String codeKey : m.group(1).split(",")){
     if (gcl == null){
      // 借用当前编译框架提前加载codeKey对应的脚本
      CompiledCode<GroovyObject,Object> compiledGroovy = getCompiledCode(codeKey);
      gcl = (GroovyClassLoader)compiledGroovy.getCompiledObject().getClass().getClassLoader();
      // 用Class loader标识住codeKey
      ThreadLocalContext.set(new Context(gcl,flag));
     }else{
      getCompiledCode(codeKey);
     }
    }
    if (gcl != null){
     return super.compile(codeUnit,gcl);
    }
   }finally{
    // 只有本方法是载入点的情况下才清除线程变量，否则留给上层
    Context current = ThreadLocalContext.get();
    // A nested call finds an outer context already present and never creates its own, so its flag
    // never matches and it leaves the context for the outer call.
    if (current != null && current.flag == flag)
     ThreadLocalContext.set(null);
   }
  }
  // A script without @Depend compiled during an outer dependency compile still uses the outer
  // loader, so scripts in one chain share it.
  if (gcl == null){
   return super.compile(codeUnit);
  }else
   return super.compile(codeUnit,gcl);
 }



}
