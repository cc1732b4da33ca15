package app.protocol;

/**
 * Slot 55, code '4','D', two data bytes, default decode.
 */
class Command55 extends CommandDecoder.Command {
    Command55(CommandDecoder outer, char a, char b, int c) {
        outer.super(a,b,c);
    }
}
