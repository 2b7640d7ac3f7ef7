/*
 * Binds a list of ApRecord to rows of record_list_item. Each getView call inflates a fresh row and
 * fills its text fields from the record at that position, plus the floor view and up to three
 * photos. The list given to the constructor is both kept in records and passed to ArrayAdapter, so
 * both work on the same entries.
 */
package app.fensavan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrorio.apinstallersapp.R;

import java.util.ArrayList;

  public final class RecordListAdapter extends ArrayAdapter {

      public final  Context context;
      public final  ArrayList<ApRecord> records;

      public RecordListAdapter(Context context, ArrayList<ApRecord> records) {
          super(context, R.layout.record_list_item, records);
          this.context = context;
          this.records = records;
      }

      @Override
      public final View getView(int position, View convertView, ViewGroup view) {
          // convertView is not used, so a new row is inflated on every call.
          LayoutInflater inflater = (LayoutInflater) context
                  .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
          // attachToRoot is false because the list view attaches the returned row itself; the
          // parent only supplies layout params.
          View rowView = inflater.inflate(R.layout.record_list_item, view, false);

          TextView textView1 = (TextView) rowView.findViewById(R.id.list_index);
          // position is 0-based, so the first row reads "Record 0 : ...".
          textView1.setText("Record "+position+" : "+ records.get(position).recordName) ;

          TextView textView2 = (TextView) rowView.findViewById(R.id.list_apSerNum);
          textView2.setText("Ser Num: "+records.get(position).recordSerNum);

          TextView textView3 = (TextView) rowView.findViewById(R.id.list_apMac);
          textView3.setText("MAC: "+ records.get(position).recordMac);

          TextView textView4 = (TextView) rowView.findViewById(R.id.list_apAddress);
          int stringLength = 24;
          // Example: a 30-character address shows its first 24 characters; one of 24 or fewer is
          // shown whole.
          String limitForListDisplay = (records.get(position).streetAddress.length() > stringLength ) ?(records.get(position).streetAddress.substring(0,stringLength)) : (records.get(position).streetAddress);
          textView4.setText("Addr: "+ limitForListDisplay );

          TextView textView5 = (TextView) rowView.findViewById(R.id.list_apXY);
          // Floor dimensions stay "0" when the record has no FloorPlan.
          String floorX = "0";
          String floorY = "0";

          if(records.get(position).floor != null) {
        	  floorX = String.format("%.1f",this.records.get(position).floor.floorWidth );
        	  floorY = String.format("%.1f",this.records.get(position).floor.floorHeight );
          }
          // String.format uses the default locale, so in some locales 12.5 shows as "12,5".
          textView5.setText("x,y: "+ String.format("%.1f",records.get(position).touchPointX )+" x "+String.format("%.1f",records.get(position).touchPointY )+" (dims "+floorX+" x "+floorY+")");

          TextView textView6 = (TextView) rowView.findViewById(R.id.list_apNotes);
          // The Notes label shows the record's model field.
          textView6.setText("Notes: "+ records.get(position).model);

          TextView textView7 = (TextView) rowView.findViewById(R.id.list_switchPort);
          textView7.setText("SwitchPort: "+ records.get(position).switchPort);


          ImageView imageView = (ImageView) rowView.findViewById(R.id.list_floor);
          imageView.setImageBitmap(records.get(position).floorView);
          // Image slots without a photo keep whatever the layout defines, since every row is
          // freshly inflated.
          if((records.get(position).photos != null) && (records.get(position).photos.size() > 0)) {
              ImageView imageView0 = (ImageView) rowView.findViewById(R.id.list_photo0);
              imageView0.setImageBitmap(records.get(position).photos.get(0));
          }

              // Photos past the third are not shown.
              if (records.get(position).photos.size() > 1 ) {
                  ImageView imageView1 = (ImageView) rowView.findViewById(R.id.list_photo1);
                  imageView1.setImageBitmap(records.get(position).photos.get(1));
              }
              if (records.get(position).photos.size() > 2 ) {
                  ImageView imageView2 = (ImageView) rowView.findViewById(R.id.list_photo2);
                  imageView2.setImageBitmap(records.get(position).photos.get(2));
              }


          return rowView;

      }
  }
