/*
 * Callbacks for list-item clicks on events, delegates and agendas; only event clicks also pass the
 * position.
 */
package com.selvalin.waseventguide.api2;

import com.selvalin.waseventguide.model.Agenda;
import com.selvalin.waseventguide.model.Delegate;
import com.selvalin.waseventguide.model.Event;

public interface ResultListener {

    void onEventClick(Event event, int position);

    void onDelegateClick(Delegate delegate);

    void onAgendaClick(Agenda agenda);

}
