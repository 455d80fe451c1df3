/*
 * Command-line entry point that prints the ClientInfo runtime report to standard output.
 */
package com.taobao.tae.sdk.platform.util;

public class LogFileSVNCommitter {

    public static void main(String args[]) throws Exception {
        println(ClientInfo.INSTANCE.toRuntimeInfo());

    }

    private static void println(Object... objects) {
        for (Object object : objects) {
            System.out.println(object);
        }
    }

}
