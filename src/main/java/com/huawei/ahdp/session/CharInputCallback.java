/*
 * Receives single typed characters and the end of a composition.
 */
package com.huawei.ahdp.session;

public interface CharInputCallback {
    void onCharInput(char unicode);

    void onComposeEnd();
}
