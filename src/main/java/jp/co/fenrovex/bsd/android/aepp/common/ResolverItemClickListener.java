/*
 * On a tap, reads the same position from MenuDialogs.resolvers and MenuDialogs.resolverActions, so
 * both lists must line up by index. It then builds MenuDialogs.shareIntent for that activity and
 * action, records its package in targetPackage, and dismisses the share dialog.
 */
package jp.co.fenrovex.bsd.android.aepp.common;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.AdapterView;

class ResolverItemClickListener implements
		AdapterView.OnItemClickListener {

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		MenuDialogs.targetPackage = ((ResolveInfo) MenuDialogs.resolvers.get(position)).activityInfo.packageName;
		String className = ((ResolveInfo) MenuDialogs.resolvers.get(position)).activityInfo.name;
		String shareAction = (String) MenuDialogs.resolverActions.get(position);
		
		MenuDialogs.shareIntent = new Intent(shareAction);
		MenuDialogs.shareIntent.setClassName(MenuDialogs.targetPackage, className);
		DialogHelper.dismissDialog(MenuDialogs.shareDialog);
	}
}
