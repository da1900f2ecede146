/*
 * Displays customers as rows of a RecyclerView and narrows them with a text search. The
 * constructor keeps the caller's list as the shown list and copies its entries into a second list.
 * filter walks that copy and inserts or removes entries in the shown list, notifying the view for
 * each change, while onBindViewHolder fills each row from the shown list. Rows read shared state
 * in globals: the current employee list decides who is shown as responsible, the route-size flag
 * disables check boxes, and toggling a box stores that customer as the current route customer. Two
 * helpers turn a customer's maintenance interval and last maintenance date into a status color or
 * a day count.
 */
package com.melrerix.wabeandroid.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.melrerix.wabeandroid.R;
import com.melrerix.wabeandroid.data.customer;
import com.melrerix.wabeandroid.data.employee;
import com.melrerix.wabeandroid.helper.globals;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class customerAdapter  extends RecyclerView.Adapter<customerAdapter.ViewHolder>{

    /**
     * The list the rows show. It is the caller's list itself, so filter's inserts and removals
     * change the caller's list too. The int arguments of the accessors below are positions in this
     * list.
     */
    private List<customer> customerData;
    /**
     * Holds every customer given at construction, in their original order. filter only reads this
     * list, so entries hidden by one search can come back in a later one.
     */
    private List<customer> customerDataCopy;
    private LayoutInflater mInflater;
    private customerAdapter.ItemClickListener mClickListener;
    /**
     * Set to true by ViewHolder.onClick, but only when a listener is registered. Only setClicked
     * clears it again.
     */
    private boolean isClicked = false;
    /**
     * Used to load strings, build dialogs and start the map and dialer activities.
     */
    private Context mcon;
    // data is passed into the constructor
    public customerAdapter(Context context, List<customer> data) {
        this.customerData = data;
        this.mInflater = LayoutInflater.from(context);
        this.customerDataCopy = new ArrayList<>();
        // The copy is taken once, so customers added to the caller's list later are not among the
        // entries filter checks.
        customerDataCopy.addAll(data);
        mcon = context;
    }

    // inflates the row layout from xml when needed
    @Override
    public customerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.recyclerview_row_customer, parent, false);
        return new customerAdapter.ViewHolder(view);
    }

    // binds the data to the textview in each row (gets called for each row)
    @Override
    public void onBindViewHolder(final customerAdapter.ViewHolder holder, int position) {


        // Every view touched below is set on each branch, because a recycled holder still shows
        // the previous customer's state.
        final customer objIncome = customerData.get(position);
        holder.getNotifyAlert().setVisibility(View.GONE);
        // The alert icon shows only when the notification text is non-null and non-empty.
        if(!(objIncome.getNotification()==null) && !objIncome.getNotification().equals(""))
        {
            holder.getNotifyAlert().setVisibility(View.VISIBLE);
        }
        // Remove the old listener before restoring the checked state of a recycled row
        holder.getCheckBoxCustomer().setVisibility(View.GONE);
        holder.getCheckBoxCustomer().setOnCheckedChangeListener(null);
        holder.getCheckBoxCustomer().setChecked(objIncome.isSelected());

        // Maximum number of customers in route
        if(globals.maxCustomersInRoute && !objIncome.isSelected())
        {
            // While the route is full, boxes of unselected customers are disabled, so the route
            // can only shrink. Selected customers keep an enabled box so they can still be
            // unchecked.
            holder.getCheckBoxCustomer().setEnabled(false);
        }
        else
        {
            holder.getCheckBoxCustomer().setEnabled(true);
        }
        String jobText = "";
        // A follow-up value counts as a job when it is non-null, non-empty and not exactly "0".
        // The same test guards the follow-up text further down.
        if(objIncome.getFollowUpChecks() != null && !objIncome.getFollowUpChecks().equals("")  && !objIncome.getFollowUpChecks().equals("0"))
        {
            jobText = " (JOB)";
        }
        // Only a status exactly equal to "Inaktiv" adds the inactive marker, and the job marker
        // follows it.
        if(objIncome.getStatus().equals("Inaktiv"))
        {
            holder.getCustomerName().setText(objIncome.getName() + ", ID:" + objIncome.getId() + " (INAKTIV)"+jobText);
        }
        else
        {
            holder.getCustomerName().setText(objIncome.getName() + ", ID:" + objIncome.getId() + jobText);
        }

        holder.getCustomerAddress().setText(objIncome.getAddress().getFullAddressString());
        // show employees responsible for customer and check if customer id is in employee id list
        ArrayList<employee> empListCus = new ArrayList<employee>();
        // Collects every employee in globals.currentEmployeeList whose customer ID list holds this
        // customer's ID. Employees with null or empty lists are skipped, and an ID listed twice
        // adds that employee twice.
        for(employee e: globals.currentEmployeeList)
        {
            if(e.getCustomerIdList() == null || e.getCustomerIdList().isEmpty())
            {

            }
            else
            {
                for (String cusID:e.getCustomerIdList())
                {
                    if(cusID.equals(objIncome.getId()))
                    {
                        empListCus.add(e);
                    }
                }

            }
        }
        ArrayList<String> fullEmployeeName = new ArrayList<String>();
        if(!empListCus.isEmpty())
        {
            for(employee e: empListCus)
            {
                // The names are joined later with "/ ", so two employees show as "First1 Last1/
                // First2 Last2".
                fullEmployeeName.add(e.getFirstname()+" "+e.getLastname());
            }
        }

        String followUpText = "";
        if(objIncome.getFollowUpChecks() != null && !objIncome.getFollowUpChecks().equals("")  && !objIncome.getFollowUpChecks().equals("0"))
        {
            // Like getColorForMaintenanceInterval, only the interval's digits count. "12" gives
            // 365/12 = 30 whole days; no digits or 0 give no spacing but the no-interval text.
            String intervalDigits = objIncome.getMaintenanceInterval().replaceAll("\\D+","");
            String followUpCheckInterval = intervalDigits.matches("0*") ? mcon.getString(R.string.noInterval) : 365/Integer.parseInt(intervalDigits) + mcon.getString(R.string.daysFollowUpCheck);
            // Only the digits of the follow-up value are shown, so a value without digits shows as
            // empty.
            String followUpCheck = objIncome.getFollowUpChecks().replaceAll("\\D+","");
            followUpText = "\n\n"+ mcon.getString(R.string.addJobCustomer_followUpChecks)+": "+followUpCheck+" ("+followUpCheckInterval+")";
            String job = objIncome.getFlag();
            // The task line is added only when the flag text is non-empty.
            if(!job.equals(""))
            {
                followUpText = followUpText + "\n"+ mcon.getString(R.string.addJobCustomer_task)+": "+job;
            }
        }
        if(!fullEmployeeName.isEmpty())
        {
            // The follow-up block starts with two line breaks, so it sits under the responsible
            // line in the same text view.
            holder.getCustomerMA().setText(mcon.getString(R.string.responsible)+ ": "+String.join("/ ", fullEmployeeName)+followUpText);
        }
        else
        {
            holder.getCustomerMA().setText(mcon.getString(R.string.resbonsibleNoEmp)+followUpText);
        }


        boolean phNumAvail = false;
        boolean contactPersonAvail = false;
        // The call button follows the phone number alone. The two flags decide together whether
        // the whole contact row is needed.
        if(objIncome.getTelNr()!=null && !objIncome.getTelNr().equals(""))
        {
            holder.getCall().setVisibility(View.VISIBLE);
            phNumAvail = true;
        }
        else
        {
            holder.getCall().setVisibility(View.GONE);
        }
        if(objIncome.getContactPerson()!=null && !objIncome.getContactPerson().equals(""))
        {
            holder.getContactPerson().setText(mcon.getString(R.string.contactPerson) + " " + objIncome.getContactPerson());
            contactPersonAvail = true;
        }
        else
        {
            holder.getContactPerson().setText(mcon.getString(R.string.contactPerson)+ " --");
        }
        // The contact row hides only when both the phone number and the contact person are
        // missing. A phone number alone still shows the row, with the "--" placeholder for the
        // person.
        if(phNumAvail==false && contactPersonAvail==false)
        {
            holder.getLl_contactPerson().setVisibility(View.GONE);
        }
        else
        {
            holder.getLl_contactPerson().setVisibility(View.VISIBLE);
        }


        // Shows the raw interval text, not the digits-only value that the day counts use.
        holder.getCustomerInterval().setText(mcon.getString(R.string.tab2_customer_intervall) +": "+ objIncome.getMaintenanceInterval());

        String lastMain = mcon.getString(R.string.notAvailable);
        if(objIncome.getLastMaintenance() != null)
        {
            Date dTime = objIncome.getLastMaintenance();
            // Day first, then month, then four-digit year, using the default time zone. A null
            // date keeps the not-available text.
            DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
            lastMain = df.format(dTime);
        }
        holder.getCustomerLastMaintenance().setText(mcon.getString(R.string.tab2_customer_LastMaintenance)+": "+ lastMain);

        // Every row gets the same fixed background, and the interval label carries the status
        // color instead.
        holder.getLayout().setBackgroundColor(Color.parseColor("#8a8a8a"));

        // parseColor needs a "#RRGGBB"-style string, like the ones getColorForMaintenanceInterval
        // returns. Other text makes it throw IllegalArgumentException.
        holder.getIntervalColor().setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(objIncome.getSortIntervalColor())));
        // Set interval label text
        holder.getIntervalColor().setText(objIncome.getSortIntervalText()+" "+objIncome.getSortInterval());

        // onClick for route button
        holder.route.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The address is read at tap time and URL-encoded, so spaces and commas reach the
                // map search query intact.
                String address = objIncome.getAddress().getFullAddressString();
                Uri gmmIntentUri = Uri.parse("https://www.google.com/maps/search/?api=1&&query=" + Uri.encode(address));
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                mcon.startActivity(mapIntent);
            }
        });

        holder.call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The number is checked again at tap time. If it is missing, a toast is shown
                // instead of opening the dialer.
                if(objIncome.getTelNr()!=null && !objIncome.getTelNr().equals(""))
                {

                    // ACTION_DIAL only fills in the dialer, and the user still has to start the
                    // call.
                    Intent callintent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+objIncome.getTelNr()));
                    mcon.startActivity(callintent);
                }
                else
                {
                    Toast.makeText(mcon,R.string.invalidPhoneNumber, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Attached after setChecked, so restoring the state above does not reach this customer.
        // Later taps set the customer's selected flag to the box state and store it as the current
        // route customer, whether the box was checked or unchecked.
        holder.checkBoxCustomer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                objIncome.setSelected(isChecked);
                globals.currentRouteCustomer = objIncome;
            }
        });

        holder.notifyAlert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The listener does nothing, so the neutral button just closes the dialog.
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                };

                new AlertDialog.Builder(mcon)
                        .setTitle(mcon.getString(R.string.noteToCustomer) +" "+objIncome.getName()).setMessage(objIncome.getNotification())
                        .setNeutralButton(R.string.button_groundplan_back_dialog, dialogClickListener)
                        .show();
            }
        });




    }

    // total number of rows
    @Override
    public int getItemCount() {
        // Counts the shown list, so the count shrinks and grows as filter changes it.
        return customerData.size();
    }

    /**
     * The int is a position in the shown list, not a customer ID. The same holds for every
     * accessor below that takes an id.
     */
    public String getCustomerAddress(int id) {
        return customerData.get(id).getAddress().getFullAddressString();
    }

    public String getCustomerName(int id) {
        return customerData.get(id).getName();
    }

    public boolean isClicked() {
        return isClicked;
    }

    public void setClicked(boolean clicked) {
        isClicked = clicked;
    }

    public String getCustomerID(int id) {return customerData.get(id).getId(); }
    public Date getCustomerLastMaintenance(int id) {return customerData.get(id).getLastMaintenance(); }
    public String getCustomerMaintenanceInterval(int id) {return customerData.get(id).getMaintenanceInterval(); }
    /**
     * Returns the customer object itself, so changes made to it appear in the row after its next
     * bind.
     */
    public customer getFullCustomer(int id){return customerData.get(id);}

    // allows clicks events to be caught
    public void setClickListener(customerAdapter.ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // parent activity will implement this method to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener  {
        private final TextView customerName;
        private final TextView customerAddress;
        private final TextView customerMA;
        private final TextView customerLastMaintenance;
        private final TextView customerInterval;
        private final LinearLayout layout;
        private final TextView intervalColor;
        private final ImageButton route;
        private final CheckBox checkBoxCustomer;
        private final ImageView notifyAlert;
        private final LinearLayout ll_contactPerson;
        private final TextView contactPerson;
        private final ImageButton call;


        /**
         * Each child view is looked up once here, so binding a recycled row needs no further
         * findViewById calls.
         */
        ViewHolder(View itemView) {
            super(itemView);

            customerName = itemView.findViewById(R.id.tab2_customerName);
            customerAddress = itemView.findViewById(R.id.tab2_customerAddress);
            customerMA = itemView.findViewById(R.id.tab2_customerMA);
            customerLastMaintenance = itemView.findViewById(R.id.tab2_customer_LastMaintenance);
            customerInterval =itemView.findViewById(R.id.tab2_customer_intervall);
            layout = itemView.findViewById(R.id.linearlayoutCustomerSearch);
            intervalColor = itemView.findViewById(R.id.textview_color_maintenanceInterval);
            route = itemView.findViewById(R.id.button_customerSearch_maps);
            checkBoxCustomer = itemView.findViewById(R.id.checkBoxRoute);
            notifyAlert = itemView.findViewById(R.id.button_customer_alert_notification);
            // The row and its check box both report to onClick, so a tap on the box also reaches
            // the item listener.
            itemView.setOnClickListener(this);
            checkBoxCustomer.setOnClickListener(this);
            ll_contactPerson = itemView.findViewById(R.id.LL_ContactPerson);
            contactPerson = itemView.findViewById(R.id.tab2_customer_ContactPerson_name);
            call =itemView.findViewById(R.id.button_customer_call);


        }

        @Override
        public void onClick(View view) {
            if (mClickListener != null)
            {
                isClicked = true;
                // The position passed on can be RecyclerView.NO_POSITION (-1) while a layout is
                // pending or the row is being removed.
                mClickListener.onItemClick(view, getAdapterPosition());
            }
        }

        public TextView getCustomerName()
        {
            return customerName;
        }

        public TextView getCustomerAddress()
        {
            return  customerAddress;
        }

        public TextView getCustomerMA()
        {
            return  customerMA;
        }

        public TextView getCustomerLastMaintenance()
        {
            return customerLastMaintenance;
        }

        public TextView getIntervalColor()
        {
            return intervalColor;
        }

        public  TextView getCustomerInterval()
        {
            return customerInterval;
        }

        public LinearLayout getLayout()
        {
            return layout;
        }

        public CheckBox getCheckBoxCustomer() {
            return checkBoxCustomer;
        }
        public ImageView getNotifyAlert() {
            return notifyAlert;
        }

        public LinearLayout getLl_contactPerson() {
            return ll_contactPerson;
        }

        public TextView getContactPerson() {
            return contactPerson;
        }

        public ImageButton getCall() {
            return call;
        }


    }

    /**
     * Maps the time since the last maintenance to a status color. The interval's digits give a
     * count per year, which whole division turns into days: "4" gives 365/4 = 91. More than 91
     * elapsed days gives red, more than 68.25 orange, more than 45.5 yellow and less than 45.5
     * green.
     */
    public String getColorForMaintenanceInterval(customer c_data)
    {

        String maintenanceIntervalString = c_data.getMaintenanceInterval();
        // Leading zeros pass this step but parseInt drops them, so "012" counts as 12. A run of
        // digits too long for an int makes parseInt throw NumberFormatException.
        String maintenanceIntervalStringDigit = maintenanceIntervalString.replaceAll("\\D+","");
        // no digits in the maintenance interval, or an interval of 0
        if(maintenanceIntervalStringDigit.matches("0*"))
        {
            return "#8a8a8a";
        }
        int maintenanceIntervalInt = 365/ Integer.parseInt(maintenanceIntervalStringDigit);

        Calendar cal = Calendar.getInstance();
        cal.setTime(c_data.getLastMaintenance());
        // The days of the year are compared, and each year from the last maintenance's up to this
        // one adds its length to today, so a maintenance in December counts on in January.
        int lastMaintenanceDay = cal.get(Calendar.DAY_OF_YEAR); // day of the year
        // Each Calendar.getInstance() call reads the current time in the default time zone, which
        // sets the day numbers compared here.
        int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        // Example: the last maintenance was on day 350 of a 365-day year and today is day 20 of
        // the next year. The loop adds 365 once, so currentDay is 385 and 35 days have elapsed.
        // With a 91-day interval, 35 is below 45.5, so the result is green.
        for (; cal.get(Calendar.YEAR) < Calendar.getInstance().get(Calendar.YEAR); cal.add(Calendar.YEAR, 1)) currentDay += cal.getActualMaximum(Calendar.DAY_OF_YEAR);

        // check if already out of maintenance and then shows colors from red to yellow
        if(currentDay - lastMaintenanceDay > maintenanceIntervalInt)
        {
            return  "#eb4034"; //red
        }
        // if close to end of maintenance interval then orange
        else if((double)(currentDay - lastMaintenanceDay) > 0.75* (double)maintenanceIntervalInt && (currentDay - lastMaintenanceDay) < maintenanceIntervalInt)
        {
            return  "#ed7428"; //orange
        }
        // if half of time is over then yellow
        else if((double)(currentDay - lastMaintenanceDay) > 0.5* (double)maintenanceIntervalInt && (double)(currentDay - lastMaintenanceDay) < 0.75* (double)maintenanceIntervalInt)
        {
            return  "#ebe710"; //gelb
        }
        // if less than half of the time is over then green
        else if((double)(currentDay - lastMaintenanceDay) < 0.5* (double)maintenanceIntervalInt)
        {
            // A last maintenance date later than today gives a negative elapsed count, which also
            // lands in green.
            return  "#008f18"; // green
        }
        // Reached only when the elapsed days hit a threshold exactly. Examples are 91 days on a
        // 91-day interval, or 91 days on a 182-day interval, where 91 is exactly half.
        return "#8a8a8a";
    }

    /**
     * Returns the days elapsed since the last maintenance minus the interval in days. A negative
     * result is the number of days still remaining and a positive one the days overdue. With
     * interval "4" (91 days), 35 elapsed days give 35 - 91 = -56, and 100 elapsed days give 9.
     */
    public int getDaysLeft(customer c_data)
    {
        String maintenanceIntervalString = c_data.getMaintenanceInterval();
        String maintenanceIntervalStringDigit = maintenanceIntervalString.replaceAll("\\D+","");
        if(maintenanceIntervalStringDigit.matches("0*"))
        {
            // 999 marks an interval with no digits or of 0.
            return 999;
        }
        // Uses the same whole division as getColorForMaintenanceInterval, so both methods agree on
        // the interval length.
        int maintenanceIntervalInt = 365/ Integer.parseInt(maintenanceIntervalStringDigit);

        Calendar cal = Calendar.getInstance();
        cal.setTime(c_data.getLastMaintenance());
        int lastMaintenanceDay = cal.get(Calendar.DAY_OF_YEAR); // day of the year
        int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        // as in getColorForMaintenanceInterval: the years in between add their days
        for (; cal.get(Calendar.YEAR) < Calendar.getInstance().get(Calendar.YEAR); cal.add(Calendar.YEAR, 1)) currentDay += cal.getActualMaximum(Calendar.DAY_OF_YEAR);

        return currentDay-lastMaintenanceDay-maintenanceIntervalInt;

    }

    public void filterButton(String text)
    {
    }

    /**
     * Narrows the shown list in place to customers whose name-city-ID text contains every word of
     * the query, ignoring case. Queries of one to four words are handled, each by its own branch
     * with the same steps, and a query of five or more words leaves the list unchanged. An empty
     * query splits into one empty word, which every entry contains, so all customers come back.
     */
    public void filter(String text)
    {
        // lowercase all chars
        text = text.toLowerCase();
        // split in string in words
        // if user types more than one word
        String[] textSearch = text.split("\\s+");
        // Leading whitespace yields an empty first word, so " abc" takes the two-word branch with
        // "" and "abc".
        if(textSearch.length == 1)
        {

            // iterate over copy, insert matching customers into customerData and remove the others
            int countIndex = 0;
            // Keeps the shown list an ordered subsequence of the copy, with countIndex marking
            // where the copy's current customer belongs in it. A match not already in that slot is
            // inserted there, and every match advances countIndex. A non-match found in that slot
            // is removed. Example: copy [A,B,C], shown [A,C], and the new query matches only B and
            // C. A is removed, giving [C]. B is inserted at 0, giving [B,C]. C is already at index
            // 1 and stays.
            for (int i = 0;i<customerDataCopy.size();i++)
            {

                customer cus = customerDataCopy.get(i);
                // The query was lowercased above and each entry is lowercased here, so case does
                // not affect matching. The slot checks below compare the text as it is, since both
                // sides come from the same customers.
                if(cus.getCustomerNameCityID().toLowerCase().contains(text))
                {
                    if(countIndex<customerData.size())
                    {
                        customer cusTest = customerData.get(countIndex);
                        if(!cus.getCustomerNameCityID().equals(cusTest.getCustomerNameCityID()))
                        {
                            customerData.add(countIndex, cus);
                            // Each change is notified on its own, so the RecyclerView animates
                            // single inserts and removals instead of rebinding every row.
                            notifyItemInserted(countIndex);
                        }
                    }
                    else
                    {
                        // Once countIndex passes the end of the shown list, each further match is
                        // appended.
                        customerData.add(countIndex,cus);
                        notifyItemInserted(countIndex);
                    }

                    countIndex = countIndex + 1;
                }
                else
                {
                    if(countIndex<customerData.size())
                    {
                        customer cusTest = customerData.get(countIndex);
                        if(cus.getCustomerNameCityID().equals(cusTest.getCustomerNameCityID()))
                        {
                            customerData.remove(countIndex);
                            notifyItemRemoved(countIndex);
                        }
                    }
                }

            }
        }
        // Same steps as the one-word branch, except an entry must contain both words, in any
        // order, possibly overlapping.
        if(textSearch.length == 2)
        {
            String textSearch1 = textSearch[0];
            String textSearch2 = textSearch[1];
            // iterate over copy, insert matching customers into customerData and remove the others
            int countIndex = 0;
            for (int i = 0; i < customerDataCopy.size(); i++)
            {
                customer cus = customerDataCopy.get(i);
                if (cus.getCustomerNameCityID().toLowerCase().contains(textSearch1) && cus.getCustomerNameCityID().toLowerCase().contains(textSearch2))
                {
                    if(countIndex<customerData.size())
                    {
                        customer cusTest = customerData.get(countIndex);
                        if(!cus.getCustomerNameCityID().equals(cusTest.getCustomerNameCityID()))
                        {
                            customerData.add(countIndex, cus);
                            notifyItemInserted(countIndex);
                        }
                    }
                    else
                    {
                        customerData.add(countIndex,cus);
                        notifyItemInserted(countIndex);
                    }

                    countIndex = countIndex + 1;
                }
                else
                {
                    if(countIndex<customerData.size())
                    {
                        customer cusTest = customerData.get(countIndex);
                        if(cus.getCustomerNameCityID().equals(cusTest.getCustomerNameCityID()))
                        {
                            customerData.remove(countIndex);
                            notifyItemRemoved(countIndex);
                        }
                    }
                }

            }
        }
        // Same steps again, with all three words required.
        if(textSearch.length == 3)
        {
            String textSearch1 = textSearch[0];
            String textSearch2 = textSearch[1];
            String textSearch3 = textSearch[2];
            // iterate over copy, insert matching customers into customerData and remove the others
            int countIndex = 0;
            for (int i = 0; i < customerDataCopy.size(); i++)
            {
                customer cus = customerDataCopy.get(i);
                if (cus.getCustomerNameCityID().toLowerCase().contains(textSearch1) && cus.getCustomerNameCityID().toLowerCase().contains(textSearch2) && cus.getCustomerNameCityID().toLowerCase().contains(textSearch3))
                {
                    if(countIndex<customerData.size())
                    {
                        customer cusTest = customerData.get(countIndex);
                        if(!cus.getCustomerNameCityID().equals(cusTest.getCustomerNameCityID()))
                        {
                            customerData.add(countIndex, cus);
                            notifyItemInserted(countIndex);
                        }
                    }
                    else
                    {
                        customerData.add(countIndex,cus);
                        notifyItemInserted(countIndex);
                    }

                    countIndex = countIndex + 1;
                }
                else
                {
                    if(countIndex<customerData.size())
                    {
                        customer cusTest = customerData.get(countIndex);
                        if(cus.getCustomerNameCityID().equals(cusTest.getCustomerNameCityID()))
                        {
                            customerData.remove(countIndex);
                            notifyItemRemoved(countIndex);
                        }
                    }
                }

            }
        }
        // Same steps again, with all four words required.
        if(textSearch.length == 4)
        {
            String textSearch1 = textSearch[0];
            String textSearch2 = textSearch[1];
            String textSearch3 = textSearch[2];
            String textSearch4 = textSearch[3];
            // iterate over copy, insert matching customers into customerData and remove the others
            int countIndex = 0;
            for (int i = 0; i < customerDataCopy.size(); i++)
            {
                customer cus = customerDataCopy.get(i);
                if (cus.getCustomerNameCityID().toLowerCase().contains(textSearch1) && cus.getCustomerNameCityID().toLowerCase().contains(textSearch2) && cus.getCustomerNameCityID().toLowerCase().contains(textSearch3) && cus.getCustomerNameCityID().toLowerCase().contains(textSearch4))
                {
                    if(countIndex<customerData.size())
                    {
                        customer cusTest = customerData.get(countIndex);
                        if(!cus.getCustomerNameCityID().equals(cusTest.getCustomerNameCityID()))
                        {
                            customerData.add(countIndex, cus);
                            notifyItemInserted(countIndex);
                        }
                    }
                    else
                    {
                        customerData.add(countIndex,cus);
                        notifyItemInserted(countIndex);
                    }

                    countIndex = countIndex + 1;
                }
                else
                {
                    if(countIndex<customerData.size())
                    {
                        customer cusTest = customerData.get(countIndex);
                        if(cus.getCustomerNameCityID().equals(cusTest.getCustomerNameCityID()))
                        {
                            customerData.remove(countIndex);
                            notifyItemRemoved(countIndex);
                        }
                    }
                }

            }
        }
    }


}
