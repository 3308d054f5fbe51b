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
  
  SearchItemClickListener(SearchActivity paramSearchActivity, CheckBox paramCheckBox)
  {
    this.activity = paramSearchActivity;
    this.checkBox = paramCheckBox;
  }
  
  @Override
  public void onItemClick(AdapterView paramAdapterView, View paramView, int paramInt, long paramLong)
  {
    // paramInt indexes activity.results, so that list must match the shown adapter.
    this.activity.selected = ((BJNPData)this.activity.results.get(paramInt));
    boolean bool1 = this.checkBox.isChecked();
    // In mode 1 scanner settings are always saved and save() only when checked. Otherwise save()
    // always runs. When checked, duplex type 0 shows dialog 6 instead of saving scanner settings.
    if (this.activity.mode == 1)
    {
      this.activity.selected.saveScannerSettings(this.activity.getBaseContext(), null);
      if (bool1) {
        this.activity.selected.save(this.activity.getBaseContext()); 
      }
    }
    else
    {
      this.activity.selected.save(this.activity.getBaseContext());
      if (bool1) {
        if (this.activity.selected.getDuplexType() == 0) {
          this.activity.showDialog(6);
        } else {
          this.activity.selected.saveScannerSettings(this.activity.getBaseContext(), null);
        } 
      }
    } 
    this.activity.startSearch(true);
    // Finish is skipped only for mode 0, duplex type 0 with the box checked, which is the case
    // that shows dialog 6.
    if ((this.activity.finishAfterSelect) && ((this.activity.mode != 0) || (this.activity.selected.getDuplexType() != 0) || (!bool1)))
    {
      this.activity.finish();
    }
    this.activity.resultDialog.dismiss();
  }
}
