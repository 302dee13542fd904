/*
 * Shows one remote file, described by intent extras, and lets the user download it into a
 * FileReceive folder under the app's cache directory or open it once it is there. onCreate reads
 * the extras, binds the views, and sets the button from the local file's presence and length, then
 * wires the click handler. Downloads run through the shared FileDownloadManager, which calls this
 * activity's listener methods from a worker thread. Each callback posts its view changes to the UI
 * thread. The button's label doubles as the screen state, and a click reads it to decide between
 * opening and downloading.
 */
package com.solravex.app.kf53;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.solravex.app.MainApplication;
import com.solravex.app.R;

import java.io.File;
import java.io.IOException;

public class FileDownloadActivity extends AppCompatActivity implements FileDownloadContract.OnDownloadListener {

    private String file_url = "";
    private String file_name = "";
    private long file_size;
    private ImageView ivIcon;
    private TextView tvFileName;
    private TextView tvState;
    private TextView tvFileSize;
    private ProgressBar progressBar;
    private Button btn;
    private String localPath = "";
    /**
     * Request code that onRequestPermissionsResult matches to resume a download after the
     * storage-permission prompt.
     */
    private static final int REQUEST_PERMISSIONS = 0x101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_download);
        initIntent();
        initView();
        initData();
        initListener();
    }

    protected void initIntent() {
        Intent intent = getIntent();
        // Missing extras leave file_url and file_name null, and file_size defaults to 0.
        file_url = intent.getStringExtra("file_url");
        Log.i("test", "intent file_url: " + file_url);
        file_name = intent.getStringExtra("file_name");
        Log.i("test", "intent file_name: " + file_name);
        file_size = intent.getLongExtra("file_size", 0);
        Log.i("test", "intent file_size: " + file_size);

    }


    protected void initView() {
        Toolbar toolbar = findViewById(R.id.m_toolbar);
        TextView toolbar_title = findViewById(R.id.toolbar_title);
        toolbar.setTitle("");
        toolbar_title.setText("文件");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        ivIcon = findViewById(R.id.iv_icon);
        tvFileName = findViewById(R.id.tv_file_name);
        tvState = findViewById(R.id.tv_state);
        tvFileSize = findViewById(R.id.tv_file_size);
        progressBar = findViewById(R.id.progress_bar);
        btn = findViewById(R.id.btn);
    }

    protected void initData() {
        ivIcon.setImageResource(FileUtil.getFileIconByPath(file_name));
        tvFileName.setText(file_name);
        tvFileSize.setText(FileUtil.getFormatSize(file_size));

        // resolveLocalPath returns null when the name would land outside the FileReceive folder,
        // for example "../x". The button is then disabled, so that name can never be downloaded or
        // opened.
        localPath = resolveLocalPath(file_name);
        if (localPath == null) {
            localPath = "";
            btn.setEnabled(false);
            btn.setText("下载");
            tvState.setText("未下载");
            return;
        }
        Log.i("test", "localPath: " + localPath);
        File file = new File(localPath);
        if (file.exists()) {
            Log.i("test", "文件存在: " + localPath);
            long download_file_size = file.length();
            Log.i("test", "download file_size: " + download_file_size);
            // The file counts as complete when its length equals the expected size or exceeds it
            // by exactly two bytes. For example, an expected 1000 accepts a local file of 1000 or
            // 1002 bytes.
            if (file_size == download_file_size || file_size == download_file_size - 2) {
                btn.setText("打开");
                tvState.setText("已下载");
            } else {
                // A shorter file whose URL is still registered with the manager is treated as a
                // download in progress, so the button is disabled.
                if (file_size > download_file_size && FileDownloadManager.getInstance().checkIsDownload(file_url)) {
                    btn.setEnabled(false);
                    btn.setText("打开");
                    tvState.setText("下载中");
                } else {
                    // Any other size mismatch, including a file that is too large, offers a fresh
                    // download, which deletes and rewrites the file.
                    btn.setText("下载");
                    tvState.setText("未下载");
                }
            }
        } else {
            Log.i("test", "文件不存在: " + localPath);
            btn.setText("下载");
            tvState.setText("未下载");
        }
    }

    protected void initListener() {
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label decides the action: "打开" opens the file, and "下载" or "重新下载" starts a
                // download. The in-progress label "正在下载" matches neither, so further clicks do
                // nothing.
                if ("打开".equals(btn.getText().toString())) {
                    previewFile();
                } else if ("下载".equals(btn.getText().toString()) || "重新下载".equals(btn.getText().toString())) {
                    // Without write permission, the prompt is shown instead, and the download is
                    // started from onRequestPermissionsResult once the permission is granted.
                    boolean permission = PermissionUtil.isPermissionValid(FileDownloadActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (permission) {
                        // The button is disabled before the download starts, so a second click
                        // cannot begin another one.
                        btn.setEnabled(false);
                        FileDownloadManager.getInstance().download(file_url, localPath, FileDownloadActivity.this);
                        progressBar.setVisibility(View.VISIBLE);
                        tvState.setText("正在下载");
                        btn.setText("正在下载");
                    } else {
                        PermissionUtil.requestPermissions(FileDownloadActivity.this, REQUEST_PERMISSIONS, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                }
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the file in whichever app handles its MIME type. From Android N on, a content URI from
     * the app's FileProvider is used with a temporary read grant, while earlier versions pass a
     * plain file URI. If building the content URI throws, the exception is only printed and the
     * intent is started without data.
     */
    private void previewFile() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                // The authority is the package name plus ".fileprovider" and must match the
                // provider declared for this app.
                Uri uriForFile = FileProvider.getUriForFile(this, MainApplication.context.getPackageName() + ".fileprovider", new File(localPath));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(uriForFile, ContentUtil.getMIMEType(ContentUtil.getFileTypeSurifx(localPath)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            intent.setDataAndType(Uri.fromFile(new File(localPath)), ContentUtil.getMIMEType(ContentUtil.getFileTypeSurifx(localPath)));
        }
        startActivity(intent);
    }

    /**
     * Canonical paths resolve ".." segments and links, so a name like "../x" resolves outside
     * baseDir and yields null. The trailing separator keeps a sibling such as "FileReceiveX" from
     * passing the prefix test. Inside the folder, the non-canonical path is returned, and an
     * IOException also yields null.
     */
    private String resolveLocalPath(String name) {
        File baseDir = new File(getDiskCacheDir() + "/FileReceive");
        File target = new File(baseDir, name);
        try {
            String basePath = baseDir.getCanonicalPath() + File.separator;
            if (target.getCanonicalPath().startsWith(basePath)) {
                return target.getPath();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Uses the app-specific external cache when storage is mounted and that directory is
     * available, and the internal cache otherwise.
     */
    private String getDiskCacheDir() {
        String cachePath;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File file = getApplicationContext().getExternalCacheDir();
            if (file != null) {
                cachePath = file.getPath();
            } else {
                cachePath = getApplicationContext().getCacheDir().getPath();
            }
        } else {
            cachePath = getApplicationContext().getCacheDir().getPath();
        }
        return cachePath;
    }


    @Override
    public void onDownloading(int progress, long downloadedSize) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setProgress(progress);
            }
        });

    }

    @Override
    public void onDownloadSuccess(String path) {
        // Keeps the path the download actually wrote, so a later open uses it.
        localPath = path;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
                tvState.setText("已下载");
                btn.setEnabled(true);
                btn.setText("打开");
            }
        });

    }

    @Override
    public void onDownloadFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
                tvState.setText("文件下载失败，请检查网络");
                btn.setEnabled(true);
                btn.setText("重新下载");
            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_PERMISSIONS:
                boolean allPermissionValid = true;
                for (int grantResult : grantResults) {
                    //只要有一个权限没有被授予, 则视为未全部允许
                    if (PackageManager.PERMISSION_GRANTED != grantResult) {
                        allPermissionValid = false;
                        break;
                    }
                }

                //全部都被允许
                if (allPermissionValid) {
                    // Repeats the click handler's start sequence: disable the button, start the
                    // download, show the progress bar, and set the labels.
                    btn.setEnabled(false);
                    FileDownloadManager.getInstance().download(file_url, localPath, this);
                    progressBar.setVisibility(View.VISIBLE);
                    tvState.setText("正在下载");
                    btn.setText("正在下载");
                } else {
                    // On denial only a toast appears, and the button keeps its "下载" label so the
                    // user can try again.
                    Toast.makeText(this, "请去\"设置\"中开启本应用的媒体文件读写权限", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }
}
