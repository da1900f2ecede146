/*
 * Signs a user in with Firebase email and password authentication and, once that succeeds, waits
 * for the user record before entering the app. The click handler checks both fields and calls
 * signInWithEmailAndPassword. On success it passes the uid to loadLoginUser, which starts
 * userDataService.readuser and a single-value listener on users/<uid>. That listener's callback
 * looks at globals.currentLoginUser and either opens MainActivity and finishes, or signs out
 * again. Every failure path ends in the same login_failed toast.
 */
package com.melrerix.wabeandroid;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.melrerix.wabeandroid.dataService.userDataService;
import com.melrerix.wabeandroid.helper.globals;

/**
 * Sign in with email and password. After the sign-in the login user record users/<uid> is read
 * into globals.currentLoginUser, and only then the main screen opens.
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * Kept as fields so the click listener reads the text as it is at click time, not at onCreate.
     */
    EditText email;
    EditText password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        email = findViewById(R.id.login_email);
        password = findViewById(R.id.login_password);
        Button signIn = findViewById(R.id.button_login_signIn);

        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The email is trimmed, so an email of only spaces counts as empty below. The
                // password is taken untrimmed, so leading or trailing spaces are part of it.
                String mail = email.getText().toString().trim();
                String pass = password.getText().toString();
                // Empty input never reaches Firebase: a short toast is shown and the handler
                // returns.
                if(mail.isEmpty() || pass.isEmpty()){
                    Toast.makeText(LoginActivity.this, R.string.login_fieldsEmpty, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Passing the activity first makes this an activity-scoped listener, which Tasks
                // removes when the activity stops, so the callback does not run for a stopped
                // screen.
                FirebaseAuth.getInstance().signInWithEmailAndPassword(mail, pass).addOnCompleteListener(LoginActivity.this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        // getCurrentUser is checked as well as the task result, because calling
                        // getUid on a null user would throw.
                        if(task.isSuccessful() && FirebaseAuth.getInstance().getCurrentUser() != null){
                            loadLoginUser(FirebaseAuth.getInstance().getCurrentUser().getUid());
                        }
                        else {
                            Toast.makeText(LoginActivity.this, R.string.login_failed, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * readuser sets globals.currentLoginUser in its own callback. A second single read of the same
     * node is answered after it, so the main screen opens only once the login user is known.
     */
    private void loadLoginUser(String uid){
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        new userDataService(database).readuser(uid);
        database.getReference("users").child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // The snapshot itself is not inspected; only the global decides. When no login
                // user is known, signOut undoes the Firebase session so auth state and the global
                // agree.
                if(globals.currentLoginUser != null){
                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    startActivity(intent);
                    // finish takes the login screen off the back stack, so Back from the main
                    // screen does not return here.
                    finish();
                }
                else {
                    FirebaseAuth.getInstance().signOut();
                    Toast.makeText(LoginActivity.this, R.string.login_failed, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // A cancelled read, for example one denied by database rules, is handled like a
                // missing record: sign out, same toast, user stays on this screen.
                FirebaseAuth.getInstance().signOut();
                Toast.makeText(LoginActivity.this, R.string.login_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
