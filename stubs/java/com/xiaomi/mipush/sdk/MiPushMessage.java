// Stand-in for the Xiaomi push SDK class MiPushMessage: no push messages arrive here.
package com.xiaomi.mipush.sdk;

public class MiPushMessage {
}
