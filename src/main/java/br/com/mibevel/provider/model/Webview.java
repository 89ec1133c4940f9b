package br.com.mibevel.provider.model;

/**
 * Reply of a web checkout call. No member is read in the app.
 */
public class Webview {
}
