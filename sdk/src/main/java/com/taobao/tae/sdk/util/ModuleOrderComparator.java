/*
 * Orders modules by ascending moduleOrder and places modules with no order after all ordered ones.
 * The private constructor leaves INSTNACE as the only instance.
 */
package com.taobao.tae.sdk.util;

import com.taobao.tae.sdk.model.Module;

import java.util.Comparator;

/**
 * 模块排序比较器
 *
 */
public class ModuleOrderComparator implements Comparator<Module>{
	
	public static final ModuleOrderComparator INSTNACE = new ModuleOrderComparator();
	
	private ModuleOrderComparator(){
		
	}
	
	/**
	 * 升序，未设置顺序的模块排在最后
	 */
	public int compare(Module module1, Module module2){
		Integer moduleOrder1 = module1.getModuleOrder();
		Integer moduleOrder2 = module2.getModuleOrder();
		if((moduleOrder1 == null && moduleOrder2 == null)){
			return 0;
		}
		if((moduleOrder1 == null && moduleOrder2 != null)){
			return 1;
		}
		if(moduleOrder2 == null){
			return -1;
		}
		
		// A negative result puts module1 first: orders 2 and 5 give -3.
		int d = moduleOrder1 - moduleOrder2;
		return d;
	}
	
}
