/*
 * Shows tasks in a RecyclerView, one row per task, and lets the user mark a task read, finish it,
 * open its customer, or hand it to another employee or to the order pool. onBindViewHolder fills
 * each row and wires its buttons; a confirmed action changes the bound task object and saves it
 * through taskDataService. A hand-over goes through getIdOfLastTask, which reads the receiving
 * employee's last task, numbers the moved task one higher, writes it and deletes the old entry.
 * filter rebuilds the shown list in place from the snapshot taken in the constructor, sending one
 * change notice per row. Customer, employee and current-user data come from the shared globals.
 */
package com.melrerix.wabeandroid.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.melrerix.wabeandroid.CustomerActivity;
import com.melrerix.wabeandroid.R;
import com.melrerix.wabeandroid.data.customer;
import com.melrerix.wabeandroid.data.employee;
import com.melrerix.wabeandroid.data.task;
import com.melrerix.wabeandroid.dataService.customerDataService;
import com.melrerix.wabeandroid.dataService.taskDataService;
import com.melrerix.wabeandroid.helper.globals;

import java.util.ArrayList;
import java.util.List;

public class taskAdapter extends RecyclerView.Adapter<taskAdapter.ViewHolder> {
    /**
     * The shown list. It is the caller's own list, not a copy, so clearList and filter change the
     * caller's list as well.
     */
    private List<task> taskData;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    /**
     * Snapshot of the full list taken at construction and only read by filter, so tasks added to
     * the caller's list afterwards are not part of what filter can show.
     */
    private List<task> taskDataCopy;
    private Context mcon;
    /**
     * Set true by a row tap when a click listener is attached; it is only reset through
     * setClicked, so the caller reads and clears it.
     */
    private boolean isClicked = false;
    /**
     * Used in onBindViewHolder to look up each row's customer in globals.currentCustomerList.
     */
    customerDataService service = new customerDataService();
    taskDataService taskService = new taskDataService();

    // data is passed into the constructor
    public taskAdapter(Context context, List<task> data) {
        this.taskData = data;
        this.mInflater = LayoutInflater.from(context);
        //making a copy of the data list for search
        taskDataCopy = new ArrayList<>();
        taskDataCopy.addAll(data);
        mcon = context;
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.recyclerview_row_task, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        task objIncome = taskData.get(position);
        // A null result is handled as an inactive customer: the row shows the inactive texts
        // below, and the customer button shows a toast instead of opening the customer.
        customer cus = service.LoadFullCustomer(objIncome.getCustomerId(), globals.currentCustomerList);

       // A task whose employee id is "pool" is in the order pool. It cannot be marked read or
       // finished, and the send button accepts it instead of forwarding it. Any other task gets
       // the row's own state back, as a recycled holder may have shown a pool task.
       if (objIncome.getEmpId().equals("pool")){
            holder.taskNotification.setClickable(false);
            holder.taskNotification.setEnabled(false);
            holder.finishTask.setEnabled(false);
            holder.finishTask.setVisibility(View.GONE);
            holder.sendTask.setText(R.string.acceptOrder);
        } else {
            holder.taskNotification.setClickable(true);
            holder.taskNotification.setEnabled(true);
            holder.finishTask.setEnabled(true);
            holder.finishTask.setVisibility(View.VISIBLE);
            holder.sendTask.setText(R.string.main_forwardTask);
        }

        holder.getTaskDate().setText(objIncome.getDate());
        holder.getTaskPriority().setText(objIncome.getPriority());
        holder.getTaskType().setText(objIncome.getDescription());
        if(cus != null){
            holder.getTaskName().setText(objIncome.getType()+ " ID: " + objIncome.getId());
            holder.getCustomerName().setText(cus.getName());
        } else {
            holder.getTaskName().setText(objIncome.getType()+ " ID: " + objIncome.getId() + mcon.getString(R.string.customerInactiv));
            holder.getCustomerName().setText(mcon.getString(R.string.customerIDV2) + objIncome.getCustomerId() + mcon.getString(R.string.cusSetToInactiv));
        }

        // Each bind sets a new listener, replacing the one from the holder's previous task, so the
        // captured objIncome is the task now shown in this row.
        holder.finishTask.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(final View view) {

                DialogInterface.OnClickListener Dialog_click = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Yes is the neutral button and No the positive one, so only
                        // BUTTON_NEUTRAL counts as confirming; the status is set on the task
                        // object itself before it is written.
                        if (which == DialogInterface.BUTTON_NEUTRAL) {
                            objIncome.setStatus("Erledigt");
                            taskService.writeTask(objIncome);
                        }
                    }
                };// Alert
                AlertDialog.Builder builder = new AlertDialog.Builder(view.getRootView().getContext());
                builder.setMessage(R.string.reallyCompleteTheOrder).setNeutralButton(R.string.yes, Dialog_click).setPositiveButton(R.string.no, Dialog_click).show();
            }
        });

        holder.goToTaskCus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(cus != null){
                    // The customer id must also be non-empty; it is passed to CustomerActivity
                    // under the CustomerID extra, and an empty id makes the tap do nothing.
                    if(objIncome.getCustomerId()!=null&& !objIncome.getCustomerId().equals("")) {
                        Intent i = new Intent(mcon, CustomerActivity.class);
                        i.putExtra("CustomerID", objIncome.getCustomerId());
                        mcon.startActivity(i);
                    }
                } else {
                    Toast.makeText(mcon,R.string.cusInactiv, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // A null hasRead counts as unread and leaves the button clickable. An unread task shows
        // the row's unread mark, as a recycled holder may have shown a read one.
        holder.taskNotification.setText(R.string.main_taskUnread);
        holder.taskNotification.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#eb4034")));
        if(objIncome.getHasRead() != null){
            if(objIncome.getHasRead()){
                holder.taskNotification.setClickable(false);
                holder.taskNotification.setEnabled(false);
                holder.taskNotification.setText("\u2713");
                holder.taskNotification.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#008f18")));
            }
        }

        // The listener is set for every row, but read tasks and pool tasks have the button
        // disabled above, so it fires only for unread tasks outside the pool.
        holder.taskNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogInterface.OnClickListener Dialog_click = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_NEUTRAL) {
                            // The row's look is changed directly in the dialog callback rather
                            // than by rebinding, and the write then stores hasRead on the task.
                            holder.taskNotification.setText("\u2713");
                            holder.taskNotification.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#008f18")));
                            objIncome.setHasRead(true);
                            taskService.writeTask(objIncome);
                        }
                    }
                };// Alert
                AlertDialog.Builder builder = new AlertDialog.Builder(view.getRootView().getContext());
                builder.setMessage(R.string.markOrderAsRead).setNeutralButton(R.string.yes, Dialog_click).setPositiveButton(R.string.no, Dialog_click).show();
            }
        });

        holder.sendTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // A task outside the pool opens a picker of the other employees plus the order
                // pool; a pool task skips the picker and is offered to the current user.
                if(!objIncome.getEmpId().equals("pool")){
                    AlertDialog.Builder builder = new AlertDialog.Builder(mcon);
                    builder.setTitle(R.string.forwardOrderTo);
                    // empList holds the names shown and empListForSendTask the matching employees,
                    // so the index picked in the dialog reads the same position in both; the
                    // task's current employee is left out of both lists.
                    final ArrayList<String> empList = new ArrayList<String>();
                    final ArrayList<employee> empListForSendTask = new ArrayList<employee>();
                    empListForSendTask.addAll(globals.currentEmployeeList);
                    for (int i=0; i<globals.currentEmployeeList.size(); i++){
                        if(!globals.currentEmployeeList.get(i).getId().equals(objIncome.getEmpId())){
                            empList.add(globals.currentEmployeeList.get(i).getFirstname() + " " + globals.currentEmployeeList.get(i).getLastname());
                        } else{
                            empListForSendTask.remove(i);
                        }
                    }
                    // The pool entry is appended last to both lists, keeping the two
                    // index-aligned.
                    empList.add(mcon.getString(R.string.tabOrderPool));
                    //dummy employee  for pool, used to identify employee in taskAdapter onBindViewHolder
                    empListForSendTask.add(new employee("pool","","",new ArrayList<String>(), ""));
                    final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
                            mcon,
                            android.R.layout.select_dialog_item,
                            empList);
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    // masterWhich is the picked row index, used to read both the employee id and
                    // the shown name.
                    builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface masterdialog, final int masterWhich) {

                            DialogInterface.OnClickListener Dialog_click = new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == DialogInterface.BUTTON_NEUTRAL) {
                                        // The old employee id and task id are kept first because
                                        // the task is moved: its id is cleared, a new one is
                                        // computed under the new employee, and the old entry is
                                        // then deleted. The receiver sees it as unread.
                                        String oldEmpId = objIncome.getEmpId();
                                        String oldTaskId = objIncome.getId();
                                        objIncome.setEmpId(empListForSendTask.get(masterWhich).getId());
                                        objIncome.setId("");
                                        objIncome.setHasRead(false);
                                        objIncome.setEmpName(arrayAdapter.getItem(masterWhich));
                                        getIdOfLastTask(objIncome, oldEmpId, oldTaskId);
                                        masterdialog.dismiss();
                                        dialog.dismiss();
                                    }
                                }
                            };// Alert
                            AlertDialog.Builder builder = new AlertDialog.Builder(view.getRootView().getContext());
                            builder.setMessage(mcon.getString(R.string.orderTo) + arrayAdapter.getItem(masterWhich) + mcon.getString(R.string.questionForward)).setNeutralButton(R.string.yes, Dialog_click).setPositiveButton(R.string.no, Dialog_click).show();
                        }
                    });
                    builder.show();
                }
                else{
                    DialogInterface.OnClickListener Dialog_click = new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_NEUTRAL) {
                                String oldEmpId = objIncome.getEmpId();
                                String oldTaskId = objIncome.getId();
                                // Accepting a pool task assigns it to the current user, with their
                                // full name, through the same move as forwarding.
                                objIncome.setEmpId(globals.currentUser.getId());
                                objIncome.setId("");
                                objIncome.setHasRead(false);
                                objIncome.setEmpName(globals.currentUser.getFullName());
                                getIdOfLastTask(objIncome, oldEmpId, oldTaskId);
                                dialog.dismiss();
                            }
                        }
                    };// Alert
                    AlertDialog.Builder builder = new AlertDialog.Builder(view.getRootView().getContext());
                    builder.setMessage(R.string.reallyAcceptOrder).setNeutralButton(R.string.yes, Dialog_click).setPositiveButton(R.string.no, Dialog_click).show();
                }
            }
        });



    }

    // total number of rows
    @Override
    public int getItemCount() {
        return taskData.size();
    }


    // convenience method for getting data at click position
    public String getCustomerAddress(int id) {
        // Returns the customer id of the task at that position, the same value as getCustomerID.
        return taskData.get(id).getCustomerId();
    }

    public String getCustomerID(int id) {
        return taskData.get(id).getCustomerId();
    }

    /**
     * Empties the shown list, which is the caller's list; no change notice is sent and the filter
     * snapshot is kept.
     */
    public void clearList() {
        if (taskData != null) {
            taskData.clear();
        }
    }
    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // parent activity will implement this method to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Holds one row's views, looked up once when the row is inflated; a tap on the whole row goes
     * to mClickListener with the adapter position.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        final private TextView taskName;
        final private TextView customerName;
        final private TextView taskType;
        final private TextView taskDate;
        final private TextView taskPriority;
        final private Button finishTask;
        final private TextView taskNotification;
        final private ImageButton goToTaskCus;
        final private Button sendTask;

        ViewHolder(View itemView) {
            super(itemView);
            taskName = itemView.findViewById(R.id.mainTaskName);
            customerName = itemView.findViewById(R.id.mainCustomerName);
            taskType = itemView.findViewById(R.id.mainTaskType);
            taskDate = itemView.findViewById(R.id.taskDate);
            taskPriority = itemView.findViewById(R.id.taskPriority);
            itemView.setOnClickListener(this);
            finishTask = itemView.findViewById(R.id.button_finishTask);
            goToTaskCus = itemView.findViewById(R.id.button_task_goToCus);
            taskNotification = itemView.findViewById(R.id.textview_new_task_notification);
            sendTask = itemView.findViewById(R.id.button_send_task);
        }

        @Override
        public void onClick(View view) {
            // isClicked is only set when a listener is attached.
            if (mClickListener != null) {isClicked = true; mClickListener.onItemClick(view, getAdapterPosition());}
        }

        public TextView getTaskName() {
            return taskName;
        }

        public TextView getCustomerName() {
            return customerName;
        }

        public TextView getTaskType() {
            return taskType;
        }

        public TextView getTaskDate() {
            return taskDate;
        }

        public TextView getTaskPriority() {
            return taskPriority;
        }
    }

    public boolean isClicked() {
        return isClicked;
    }

    public void setClicked(boolean clicked) {
        isClicked = clicked;
    }

    /**
     * Gives newTask the next id under its employee and moves it there. The query reads only the
     * last child by key under tasks/<empId>, and that task's id plus one becomes the new id: a
     * last id of "7" gives "8", and an employee with no tasks gets "1". The last task's id must
     * parse as an integer. The new entry is written before the old one at oldEmpId/oldTaskId is
     * deleted.
     */
    public void getIdOfLastTask(task newTask, String oldEmpId, String oldTaskId) {
        DatabaseReference taskRef = globals.currentDatabase.getReference("tasks");
        Query queryLatestTaskKey = taskRef.child(newTask.getEmpId()).orderByKey().limitToLast(1);
        queryLatestTaskKey.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                task lastTask = null;
                // limitToLast(1) yields at most one child, so after the loop lastTask is that
                // child or null.
                for (DataSnapshot taskSnapshot: snapshot.getChildren()) {
                    lastTask = taskSnapshot.getValue(task.class);
                }
                
                int newId;
                if(lastTask != null){
                    newId = Integer.valueOf(lastTask.getId()) + 1;
                } else {
                    newId = 1;
                }

                newTask.setId(String.valueOf(newId));

                taskService.writeTask(newTask);
                taskService.deleteTask(oldEmpId,oldTaskId);
                Toast.makeText(mcon,R.string.orderForwared, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(DatabaseError error) {
                Toast.makeText(mcon,R.string.forwardingError, Toast.LENGTH_SHORT).show();
            }
        });
    }

    //Methode um alle Tasks zu filtern
    public void filter(String search){
        search = search.toLowerCase();
        int counter=0;
        for(int i=0; i<taskDataCopy.size();i++){
            task t = taskDataCopy.get(i);
            String typeAndIDCopy=t.getTaskTypeAndID().toLowerCase();
            if(typeAndIDCopy.contains(search)){
                if(counter<taskData.size()){
                    task tO=taskData.get(counter);
                    if(!t.getTaskTypeAndID().equals(tO.getTaskTypeAndID())){
                        taskData.add(counter,t);
                        notifyItemInserted(counter);
                    }
                }
                else{
                    taskData.add(counter,t);
                    notifyItemInserted(counter);
                }
                counter++;
            }
            else{
                if(counter<taskData.size()){
                    task tO=taskData.get(counter);
                    if(t.getTaskTypeAndID().equals(tO.getTaskTypeAndID())){
                        taskData.remove(counter);
                        notifyItemRemoved(counter);
                    }
                }
            }
        }
    }






}
