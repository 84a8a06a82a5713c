package com.elravo.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elravo.maritimekingdomandrnew.Game;

public class NewsDetailActivity extends Activity {
        
    @Override
    protected void onCreate( final Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        
        // Hands the incoming data URI to Game and finishes. FLAG_ACTIVITY_CLEAR_TOP finishes any
        // activities stacked above an existing Game.
        Intent intent = new Intent( this , Game.class );
        intent.setData( this.getIntent().getData() );
        intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
        startActivity( intent );
        finish();
    }
    
}
