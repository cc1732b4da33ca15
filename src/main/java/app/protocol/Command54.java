package app.protocol;

/**
 * Slot 54, code '4','D', two data bytes, default decode.
 */
class Command54 extends CommandDecoder.Command {
    Command54(CommandDecoder outer, char a, char b, int c) {
        outer.super(a,b,c);
    }
}
