// Stand-in for the QQ Connect SDK (not served): hears how a share ended.
package com.tencent.tauth;

public interface IUiListener {

	void onCancel();
}
