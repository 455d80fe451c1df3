/*
 * Hands out sequential DOM IDs for the head, body and foot regions from three independent
 * counters, which start at 1 unless given. Each call returns the current number and then advances
 * it, for example "dc-template-body-1" and then "dc-template-body-2".
 */
package com.taobao.tae.sdk.api.util;

/**
 *DOM ID生成器
 */
public class DomIdCreator {
	
	private Integer headIndex = 1;
	private Integer bodyIndex = 1;
	private Integer footIndex = 1;
	
	public DomIdCreator(){
		
	}
	
	public DomIdCreator(int hi,int bi,int fi){
		headIndex=hi;
		bodyIndex=bi;
		footIndex=fi;
	}
	
	public String nextHeadIndex(){
		String current="dc-template-head-"+headIndex;
		headIndex++;
		return current;
	}
	
	public String nextBodyIndex(){
		String current="dc-template-body-"+bodyIndex;
		bodyIndex++;
		return current;
	}
	
	public String nextFootIndex(){
		String current="dc-template-foot-"+footIndex;
		footIndex++;
		return current;
	}
}
