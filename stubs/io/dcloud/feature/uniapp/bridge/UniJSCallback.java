// Stand-in for the uni-app host's callback: what invoke receives reaches JavaScript as JSON.
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {

    void invoke(Object data);
}
