// Stand-in for the uni-app host's module base class: the host creates the module and sets its SDK instance.
package io.dcloud.feature.uniapp.common;

import io.dcloud.feature.uniapp.UniSDKInstance;

public abstract class UniModule {

    public UniSDKInstance mWXSDKInstance;
}
