// Stand-in for the runtime-permission library (com.hjq.permissions): the answer to a request.
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {
    // all: every requested permission is granted.
    void onGranted(List<String> permissions, boolean all);

    // never: the system will not ask the user again for one of them.
    void onDenied(List<String> permissions, boolean never);
}
