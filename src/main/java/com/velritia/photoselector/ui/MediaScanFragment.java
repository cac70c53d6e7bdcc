/*
 * Base fragment that runs a media-store scan while it is started and passes the result to
 * subclasses through onMediaScanned. onStart binds to MediaStoreScannerService. When the
 * connection arrives, a cancelable progress dialog is shown and the scan starts with this fragment
 * as its callback. onStop dismisses the dialog and unbinds, so every start binds and scans again.
 */
package com.velritia.photoselector.ui;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import androidx.fragment.app.Fragment;

import com.velritia.photoselector.MediaStoreScannerService;

public abstract class MediaScanFragment extends Fragment implements MediaStoreScannerService.ScanCallback{
    MediaStoreScannerService scannerService =null;
    private ProgressDialog progressDialog;
    /**
     * This flag guards unbindService, so it is called only for a connection this fragment bound
     * and never twice per bind.
     */
    private boolean bound = false;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            MediaStoreScannerService.LocalBinder binder = (MediaStoreScannerService.LocalBinder)service;
            scannerService = binder.getService();
            progressDialog = ProgressDialog.show(getActivity(), "", "Loading...");
            progressDialog.setCancelable(true);
            scannerService.startScan(MediaScanFragment.this);

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Android calls this only when the service connection is lost unexpectedly. bound
            // stays true, so onStop still unbinds.
            scannerService = null;
        }
    };

    private void bindScanner(){
        Intent intent = new Intent(getActivity(), MediaStoreScannerService.class);
        getActivity().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        bound = true;
    }

    private void unbindScanner(){
        if (bound) {
            getActivity().unbindService(serviceConnection);
            bound = false;
        }
    }

    @Override
    public void onScanFinished(boolean success) {
        // The dialog is left alone when the fragment is detached or its activity is finishing.
        // onMediaScanned runs in every case, so subclasses need to check their own state.
        if (isAdded() && getActivity()!= null && !getActivity().isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
        onMediaScanned(success);
    }

    public abstract void onMediaScanned(boolean success);

    @Override
    public void onStart() {
        super.onStart();
        bindScanner();
    }


    @Override
    public void onStop() {
        super.onStop();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
        unbindScanner();
    }
}
