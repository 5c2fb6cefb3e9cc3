package com.veltato.bike.connection.event

/**
 * Posted on EventBus by the dashboard connector when the dashboard connects or disconnects, under
 * the dashboard generation of the associated model.
 */
class ConnectionEvent {
    class Pmp2 {
        class OnConnected
        class OnDisconnected
    }

    class Pmp3 {
        class OnConnected
        class OnDisconnected
    }
}
