package app.protocol;

/**
 * Slot 36, code '4','D', two data bytes, default decode.
 */
class Command36 extends CommandDecoder.Command {
    Command36(CommandDecoder outer, char a, char b, int c) {
        outer.super(a,b,c);
    }
}
