// Stand-in for Firebase Storage's UploadTask (the Firebase SDK isn't served here): the result
// of putBytes/putStream; the file is already written when the task is handed out.
package com.google.firebase.storage;

import com.google.android.gms.tasks.TaskCompletionSource;

public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {
    UploadTask(TaskCompletionSource<TaskSnapshot> source) {
        super(source);
    }

    public class TaskSnapshot {
        TaskSnapshot() {
        }
    }
}
