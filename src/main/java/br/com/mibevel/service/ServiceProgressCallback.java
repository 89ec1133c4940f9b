package br.com.mibevel.service;

/**
 * Progress of a transfer, as a whole percentage from 0 to 100.
 */
public interface ServiceProgressCallback {

    void onProgress(long percent);
}
