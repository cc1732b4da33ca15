package app.protocol;

/**
 * Slot 58, code '4','D', two data bytes, default decode.
 */
class Command58 extends CommandDecoder.Command {
    Command58(CommandDecoder outer, char a, char b, int c) {
        outer.super(a,b,c);
    }
}
