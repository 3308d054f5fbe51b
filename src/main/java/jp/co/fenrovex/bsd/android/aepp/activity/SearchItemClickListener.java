/*
 * Handles a tap on a search result. The tapped entry becomes activity.printerData and is saved,
 * depending on the search type and checkbox. The stored device is then shown as online, the
 * activity may finish, and the list dialog is dismissed.
 */
package jp.co.fenrovex.bsd.android.aepp.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import jp.co.fenrovex.bsd.android.aepp.network.BJNPData;

class SearchItemClickListener
  implements AdapterView.OnItemClickListener
{
  final SearchActivity activity;
  private final CheckBox checkBox;
  
  SearchItemClickListener(SearchActivity activity, CheckBox checkBox)
  {
    this.activity = activity;
    this.checkBox = checkBox;
  }
  
  @Override
  public void onItemClick(AdapterView parent, View view, int position, long id)
  {
    // position indexes activity.foundPrinters, so that list must match the shown adapter.
    this.activity.printerData = ((BJNPData)this.activity.foundPrinters.get(position));
    boolean checked = this.checkBox.isChecked();
    // For searchType 1, scanner settings are saved with null and the entry itself is saved only
    // when the box is checked. For any other type, the entry is always saved. When the box is
    // checked, duplex type 0 opens dialog 6 and any other duplex type saves null scanner settings.
    if (this.activity.searchType == 1)
    {
      this.activity.printerData.saveScannerSettings(this.activity.getBaseContext(), null);
      if (checked) {
        this.activity.printerData.save(this.activity.getBaseContext()); 
      }
    }
    else
    {
      this.activity.printerData.save(this.activity.getBaseContext());
      if (checked) {
        if (this.activity.printerData.getDuplexType() == 0) {
          this.activity.showDialog(6);
        } else {
          this.activity.printerData.saveScannerSettings(this.activity.getBaseContext(), null);
        } 
      }
    } 
    this.activity.showStoredDevice(true);
    // With forceSearch set, the activity finishes in every case except one: searchType 0, duplex
    // type 0 and the box checked. That is exactly the case in which dialog 6 was just shown.
    if ((this.activity.forceSearch) && ((this.activity.searchType != 0) || (this.activity.printerData.getDuplexType() != 0) || (!checked)))
    {
      this.activity.finish();
    }
    this.activity.printerDialog.dismiss();
  }
}
