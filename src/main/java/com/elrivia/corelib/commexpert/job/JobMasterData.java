/*
 * Loads the item master through ItemMaster, passing itself as the completion listener, then ends
 * the job with JOB_RESULT.OK or FAIL according to the reported result string, also storing the
 * outcome in ItemMaster's static completion flag.
 */
package com.elrivia.corelib.commexpert.job;

import android.widget.Toast;

import com.elrivia.corelib.commexpert.job.base.Const;
import com.elrivia.corelib.commexpert.job.base.JobBase;
import com.elrivia.corelib.shared.ItemMaster.ItemMaster;
import com.elrivia.corelib.util.TRACE;
import com.elrivia.corelib.util.Util;

public class JobMasterData extends JobBase implements ItemMaster.OnLoadMasterListener {
    @Override
    public void onCreate() {
    }

    @Override
    public void onBegin() {
        try {
            ItemMaster.getInstance(this.getContext()).initLoad(this);
        } catch (Exception e) {
            // On an exception the job ends as a failed load and a toast is shown.
            e.printStackTrace();
            onLoadMasterCompleted("failed");
            Toast.makeText(Util.getMainActivity(), "Alert Exception\n" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onEnd() {
    }

    @Override
    public void onLoadMasterCompleted(String strResult) {
        TRACE.e("JobMasterData", "onLoadMasterCompleted() : " + strResult);
        // Only the exact string "failed" marks the load as failed; any other result string sets
        // the completion flag to true.
        if (strResult.equals("failed"))
            ItemMaster.ms_isItemMasterCompleted = false;
        else
            ItemMaster.ms_isItemMasterCompleted = true;
        // The flag just written picks the result passed to notifyJobFinished, so a failed load
        // ends the job with JOB_RESULT.FAIL.
        notifyJobFinished(ItemMaster.ms_isItemMasterCompleted ? Const.JOB_RESULT.OK : Const.JOB_RESULT.FAIL);
    }
}
