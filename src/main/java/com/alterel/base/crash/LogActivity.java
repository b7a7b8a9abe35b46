/*
 * Lists the files in MyCrashHandler's log directory; tapping one loads its full text into an edit
 * box, and long-pressing one offers it through a share chooser. logFiles is read once in onCreate
 * and serves as the data of the adapter and both listeners, so list positions index straight into
 * it. Back first hides the text box, and only a second press closes the activity.
 */
package com.alterel.base.crash;

import android.app.Activity;
import com.cm.common.R;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class LogActivity
  extends Activity
{
  ListView logList = null;
  EditText logText = null;
  File[] logFiles = null;
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.main);
    MyCrashHandler.getInstance();
    File logDir = new File(MyCrashHandler.getLogDir());
    // A missing directory yields an empty array, so the length check and the adapter see zero
    // entries.
    this.logFiles = logDir.exists() ? logDir.listFiles() : new File[0];
    // The "nodata" view is shown only when there are no files, and hidden otherwise.
    if (this.logFiles.length <= 0) {
      findViewById(R.id.nodata).setVisibility(View.VISIBLE);
    } else {
      findViewById(R.id.nodata).setVisibility(View.GONE);
    }
    this.logList = ((ListView)findViewById(R.id.loglist));
    this.logText = ((EditText)findViewById(R.id.log_text));
    this.logList.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      @Override
      public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
      {
        // The position indexes logFiles directly because the adapter serves the same array in the
        // same order.
        File file = LogActivity.this.logFiles[position];
        BufferedReader reader = null;
        try
        {
          reader = new BufferedReader(new FileReader(file));
          StringBuilder builder = new StringBuilder();
          // Reads line by line and appends "\n" after each line, so the shown text always ends
          // with a newline when the file is not empty.
          for (;;)
          {
            String line = reader.readLine();
            if (line == null) {
              break;
            }
            builder.append(line);
            builder.append("\n");
          }
          LogActivity.this.logText.setText(builder.toString());
        }
        catch (FileNotFoundException e)
        {
          e.printStackTrace();
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
        finally
        {
          // The reader is closed in finally so the file handle is released even when reading
          // fails.
          if (reader != null) {
            try
            {
              reader.close();
            }
            catch (IOException e)
            {
              e.printStackTrace();
            }
          }
        }
        // The box is shown even after a read error, and then it still holds whatever text it had
        // before.
        LogActivity.this.logText.setVisibility(View.VISIBLE);
      }
    });
    this.logList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
    {
      @Override
      public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
      {
        File file = LogActivity.this.logFiles[position];
        // Sends the file as a stream URI with a wildcard MIME type, so the chooser lists any app
        // that accepts a send.
        Intent intent = new Intent("android.intent.action.SEND");
        intent.putExtra("android.intent.extra.STREAM", Uri.fromFile(file));
        intent.setType("*/*");
        LogActivity.this.startActivity(Intent.createChooser(intent, "Share"));
        return false;
      }
    });
    this.logList.setAdapter(new BaseAdapter()
    {
      @Override
      public final int getCount()
      {
        return LogActivity.this.logFiles.length;
      }
      
      @Override
      public final Object getItem(int position)
      {
        return LogActivity.this.logFiles[position];
      }
      
      @Override
      public final long getItemId(int position)
      {
        return position;
      }
      
      @Override
      public final View getView(int position, View convertView, ViewGroup parent)
      {
        if (convertView == null) {
          // A new row is inflated only when no recycled view is offered.
          convertView = LayoutInflater.from(LogActivity.this.getApplicationContext()).inflate(R.layout.item, null);
        }
        // Names with a prefix before '_' show it as the title and the rest as the description
        int separator = LogActivity.this.logFiles[position].getName().indexOf("_");
        // Splits only when the prefix is longer than 4 characters: "crash_123.txt" gives title
        // "crash" and description "123.txt", while "md_1.dmp" shows the whole name with the
        // description cleared, which also wipes text left in a recycled row.
        if (separator > 4)
        {
          ((TextView)convertView.findViewById(R.id.title)).setText(LogActivity.this.logFiles[position].getName().substring(0, separator));
          ((TextView)convertView.findViewById(R.id.des)).setText(LogActivity.this.logFiles[position].getName().substring(separator + 1));
        }
        else
        {
          ((TextView)convertView.findViewById(R.id.title)).setText(LogActivity.this.logFiles[position].getName());
          ((TextView)convertView.findViewById(R.id.des)).setText(null);
        }
        return convertView;
      }
    });
  }
  
  @Override
  public void onBackPressed()
  {
    // While a log is open, back only hides the text box and keeps the activity.
    if (this.logText.getVisibility() == View.VISIBLE)
    {
      this.logText.setVisibility(View.GONE);
      return;
    }
    super.onBackPressed();
    finish();
  }
}
